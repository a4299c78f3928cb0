/*
 * Offers a horizontal strip of frame choices drawn over a small copy of the current photo, with
 * save and close buttons reported to the host. Item taps are handled by the FrameItemListener
 * passed to the adapter, while this fragment reports only save and close through FrameListener.
 * Setup order matters: the frame list is loaded into AppConfig, the views are found, and then the
 * adapter is built from that list, the downscaled photo and the preselected index.
 */
package dallavan.com.photoblender.effectoptions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapters.effectoptions.FrameAdapter;
import dallavan.com.photoblender.utils.AppConfig;

public class FrameFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private FrameAdapter.FrameItemListener itemSource;
    private FrameListener listener;
    private Bitmap bitmap;
    private int selectedFrame = 0;

    /**
     * Scales to a fixed 200-pixel width and keeps the aspect ratio, multiplying before dividing to
     * limit integer truncation. For example, a 640x427 photo gives 200*427/640 = 133 pixels high.
     * Scaling is unfiltered, which is cheaper for small thumbnails.
     */
    private Bitmap scaleBitmap(Bitmap photo) {
        int width = 200;
        int height = width * photo.getHeight() / photo.getWidth();
        return Bitmap.createScaledBitmap(photo, width, height, false);
    }
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The photo is downscaled once per view creation before it reaches the adapter, and
        // selectedFrame is handed over as the starting choice.
        FrameAdapter adapter = new FrameAdapter(getActivity(), AppConfig.frameList, scaleBitmap(bitmap), selectedFrame).setItemListener(itemSource);
        recyclerView.setAdapter(adapter);
    }
    private void findViews() {
        recyclerView = getView().findViewById(R.id.recycler_square_frame);
        getView().findViewById(R.id.btn_save_square_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

    }
    public static FrameFragment newInstance(FrameAdapter.FrameItemListener itemSource, FrameListener listener, Bitmap bitmap, int selectedFrame){
        FrameFragment frameFragment = new FrameFragment();
        frameFragment.itemSource = itemSource;
        frameFragment.listener = listener;
        frameFragment.bitmap = bitmap;
        frameFragment.selectedFrame = selectedFrame;
        return frameFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sframe, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system, the menu has no photo or listeners: it closes instead.
        if (bitmap == null) {
            requireActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // Must precede setupRecycler, which reads AppConfig.frameList when building the adapter.
        // findViews must also run first so that recyclerView is not null.
        AppConfig.loadFrameList();
        findViews();
        setupRecycler();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:{
                if(listener != null) listener.onCloseFrame();
                break;
            }
            case R.id.btn_save_square_frame:{
                if(listener != null) listener.onSaveFrame();
                break;
            }
            default:break;
        }
    }
    public interface FrameListener{
        void onSaveFrame();
        void onCloseFrame();
    }
}
