/*
 * Shows a horizontal list of aspect ratios and turns a chosen list index into a ratio value for a
 * RatioEditorListener. newInstance records the starting index. onViewCreated builds the
 * RatioAdapter over AppConfig.getRatioList() with that index and with this fragment as its
 * listener. Both adapter callbacks go through ratioForIndex. Indices 0 to 10 map to fixed ratios
 * from 0.5 up to 2.0, and any other index is ignored.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.editor.RatioAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.listener.RatioCallback;
import dallavan.com.photoblender.utils.AppConfig;

import com.app.editor.photoeditor.R;

public class RatioEditorFragment extends BottomMenuFragment implements RatioCallback, RatioAdapter.RatioSelectionListener {

    private static final String TAG = RatioEditorFragment.class.getSimpleName();

    private RecyclerView ratioRecycler;
    private RatioAdapter ratioAdapter;

    private RatioEditorListener ratioListener;
    /**
     * Handed to the adapter as its initial selection; it stays 0 unless newInstance sets it.
     */
    private int ratioIndex = 0;

    public static RatioEditorFragment newInstance(int index) {
        RatioEditorFragment fragment = new RatioEditorFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // Written to the field rather than the bundle, so an instance created without newInstance
        // starts at index 0.
        fragment.ratioIndex = index;

        return fragment;
    }

    public RatioEditorFragment setListener(RatioEditorListener listener) {
        this.ratioListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_ratio_editor, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ratioRecycler = view.findViewById(R.id.rv_ratios);
        ratioRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        ratioRecycler.addItemDecoration(new SpaceItemDecoration(15));

        // The adapter also receives the recycler itself, and setListener returns the adapter, so
        // the chained result is what gets stored.
        ratioAdapter = new RatioAdapter(getActivity(), AppConfig.getRatioList(), ratioRecycler, ratioIndex).setListener(this);
        ratioRecycler.setAdapter(ratioAdapter);

        setMenuListener(getMenuFragment());
        View expand = getView().findViewById(R.id.ivExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // Sends index 2 when the expand button is tapped.
                    getListener().onItemSelected(2);
                }
            }
        });
        // Consumes clicks so they do not fall through to the views below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Handled exactly like onRatioClicked.
     */
    @Override
    public void onRatioPicked(int aspectIndex) {
        float aspectRatio = ratioForIndex(aspectIndex);
        // Only the unknown-index path leaves exactly 0, so index 11, for example, sends nothing.
        if (Float.compare(aspectRatio, 0.0f) == 0) {
            return;
        }
        if (ratioListener != null) {
            // For example, index 7 sends (7, 1.3333…).
            ratioListener.onRatioChanged(aspectIndex, aspectRatio);
        }
    }

    @Override
    public void onRatioClicked(int aspectIndex) {
        float aspectRatio = ratioForIndex(aspectIndex);
        if (Float.compare(aspectRatio, 0.0f) == 0) {
            return;
        }
        if (ratioListener != null) {
            ratioListener.onRatioChanged(aspectIndex, aspectRatio);
        }
    }

    // Returns 0 for an unknown index.
    private float ratioForIndex(int aspectIndex) {
        float aspectRatio = 0.0f;
        // Values rise with the index and pair up as reciprocals around index 5 (1.0): 0 and 10
        // give 1/2 and 2, 1 and 9 give 9/16 and 16/9, 2 and 8 give 2/3 and 3/2, 3 and 7 give 3/4
        // and 4/3, and 4 and 6 give 4/5 and 5/4.
        switch (aspectIndex) {
            case 0:
                aspectRatio = 0.5f;
                break;
            case 1:
                aspectRatio = 0.5625f;
                break;
            case 2:
                aspectRatio = (2.0f / 3.0f);
                break;
            case 3:
                aspectRatio = 0.75f;
                break;
            case 4:
                aspectRatio = 0.8f;
                break;
            case 5:
                aspectRatio = 1.0f;
                break;
            case 6:
                aspectRatio = 1.25f;
                break;
            case 7:
                aspectRatio = (4.0f / 3.0f);
                break;
            case 8:
                aspectRatio = 1.5f;
                break;
            case 9:
                aspectRatio = (16.0f / 9.0f);
                break;
            case 10:
                aspectRatio = 2.0f;
                break;
        }
        return aspectRatio;
    }

    /**
     * aspectIndex is the list position, and aspectRatio is never 0 when this fragment sends it.
     */
    public interface RatioEditorListener {
        void onRatioChanged(int aspectIndex, float aspectRatio);
    }

}
