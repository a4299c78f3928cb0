/*
 * Lets the user pick a background for a square layout from a horizontal list and adjust its blur
 * with a seek bar. Callbacks are split across three host-supplied objects. BackgroundListener
 * receives close, save and taps on the first list item. The shared BlurFragment.BlurListener
 * receives blur changes only. BackgroundItemListener goes straight to the adapter, which also
 * calls back into this fragment through BackgroundCallback. Unlike in BlurFragment, blur here is
 * reported live on every seek bar step.
 */
package dallavan.com.photoblender.effectoptions;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapters.effectoptions.BackgroundAdapter;
import dallavan.com.photoblender.adapters.effectoptions.model.BackgroundOptions;
import dallavan.com.photoblender.utils.AppConfig;

import java.util.ArrayList;

public class SquareBackgroundFragment extends Fragment implements BackgroundAdapter.BackgroundCallback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener{
    private RecyclerView recyclerView;
    private SeekBar blurSeekBar;
    private BackgroundAdapter adapter;
    private BackgroundListener listener;
    private  BlurFragment.BlurListener blurListener;
    private BackgroundOptions options;
    private int blurValue = 15;
    private BackgroundAdapter.BackgroundItemListener itemSource;


    /**
     * Needs the inflated view. The seek bar is seeded before its listener is attached, so the
     * preset blur value does not trigger onBlurChanged.
     */
    private void findViews() {
        blurSeekBar = getView().findViewById(R.id.square_blur_seekbar);
        recyclerView = getView().findViewById(R.id.recycler_square_bg);
        getView().findViewById(R.id.btn_save_sbg).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.SRC_IN);
        blurSeekBar.setProgress(blurValue);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }
    public static SquareBackgroundFragment newInstance(BlurFragment.BlurListener blurListener, BackgroundAdapter.BackgroundItemListener itemSource, BackgroundListener listener, BackgroundOptions options, int blurValue){
        SquareBackgroundFragment sbackgroundFrag = new SquareBackgroundFragment();
        sbackgroundFrag.itemSource = itemSource;
        sbackgroundFrag.listener = listener;
        sbackgroundFrag.options = options;
        sbackgroundFrag.blurListener = blurListener;
        sbackgroundFrag.blurValue = blurValue;
        return sbackgroundFrag;
    }
    /**
     * Builds a fresh layout manager and adapter on each call, replacing whatever list was shown,
     * and keeps the adapter so refreshAdapter can reach it. Requires findViews to have run, since
     * recyclerView is used directly.
     */
    public void loadBackgrounds(ArrayList<String> backgrounds, boolean hasAddIcon){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BackgroundAdapter(getActivity(), backgrounds).setListeners(this, itemSource);
        recyclerView.setAdapter(adapter);
    }
    /**
     * A no-op until loadBackgrounds has created an adapter, for example if called before the view
     * exists.
     */
    public void refreshAdapter(){
        if(adapter != null) adapter.refresh();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sbackgroud, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppConfig.loadBackgroundList();
        findViews();
        loadBackgrounds(AppConfig.backgroundList, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:{
                if(listener != null) listener.onCloseBackground();
                break;
            }
            case R.id.btn_save_sbg:{
                if(listener != null) listener.onSaveBackground();
                break;
            }
            default:break;
        }
    }

    /**
     * Fires on every progress step, so dragging from 10 to 20 sends ten onBlurChanged calls. The
     * value is read back from the bar rather than taken from progress, which gives the same
     * number.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(blurListener != null) blurListener.onBlurChanged(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only position 0 raises onBackgroundSelected; taps on other positions produce no callback
     * from this method.
     */
    @Override
    public void onItemClick(int position) {
        if(position == 0){
            if(listener != null) listener.onBackgroundSelected();
        }
    }

    public interface BackgroundListener {
        void onCloseBackground();
        void onSaveBackground();
        void onBackgroundSelected();
    }
}
