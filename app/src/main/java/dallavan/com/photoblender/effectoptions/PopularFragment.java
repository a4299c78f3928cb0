/*
 * Shows a horizontal list of popular effect presets taken from AppConfig.popularList, with close
 * and save buttons reported to the host through PopularListener. Taps on list items go to the
 * PopularItemListener handed to the adapter, not to this fragment. Close and save are silently
 * skipped while listener is null.
 */
package dallavan.com.photoblender.effectoptions;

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

import dallavan.com.photoblender.adapters.effectoptions.PopularAdapter;
import dallavan.com.photoblender.utils.AppConfig;

public class PopularFragment extends Fragment implements View.OnClickListener {
    private PopularAdapter.PopularItemListener itemSource;
    private PopularListener listener;
    private RecyclerView recyclerView;
    /**
     * Depends on findViews having assigned recyclerView and on AppConfig.popularList being loaded
     * first. The adapter is rebuilt each time the view is created.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        PopularAdapter adapter = new PopularAdapter(getActivity(), AppConfig.popularList).setItemListener(itemSource);
        recyclerView.setAdapter(adapter);
    }
    private void findViews() {
        recyclerView = getView().findViewById(R.id.recycler_popular);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.btn_save_popular).setOnClickListener(this);
    }
    /**
     * Both listeners live only in fields set here, so a fragment created by any other route has
     * none, and its buttons do nothing.
     */
    public static PopularFragment newInstance(PopularAdapter.PopularItemListener itemSource, PopularListener listener){
        PopularFragment popularFragment = new PopularFragment();
        popularFragment.itemSource = itemSource;
        popularFragment.listener = listener;
        return popularFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popular, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called on every view creation, before the adapter is built from the list.
        AppConfig.loadPopularList();
        findViews();
        setupRecycler();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; clicks from any other view fall to the default branch and are
        // ignored.
        switch (v.getId()){
            case R.id.btn_close: {
                if(listener != null) listener.onClosePopular();
                break;
            }
            case R.id.btn_save_popular:{
                if(listener != null) listener.onSavePopular();
                break;
            }
            default:break;
        }
    }

    public interface PopularListener{
        void onClosePopular();
        void onSavePopular();
    }
}
