/*
 * Shows the frame tab: a horizontal list of patterns from FramePatternAdapter and, when arguments
 * are given, a ColorPicker child fragment seeded with the current frame colour. The adapter and
 * the picker both call back into this fragment, which forwards to the FramePatternListener set
 * with setListener. The expand button reports to the menu listener instead. onViewCreated builds
 * everything through initViews once the view exists.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.editor.FramePatternAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.listener.FrameCallback;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.Logger;

import library.colorpicker.view.ColorPicker;
import library.colorpicker.view.ColorPickerListener;

/**
 * Bottom-menu tab for the frame. Pattern picks from the list and changes from the colour picker
 * both go out through FramePatternListener.
 */
public class FramePatternFragment extends BottomMenuFragment implements FrameCallback, ColorPickerListener {

    private static final String TAG = FramePatternFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private FramePatternAdapter patternAdapter;
    /**
     * May stay null; every forwarding method then drops the event.
     */
    private FramePatternListener patternListener;

    @Override
    public void onPatternIndexChanged(int index) {
        if (patternListener != null) {
            patternListener.onPatternIndexSelected(index);
        }
    }

    @Override
    public void onPatternTextChanged(String text) {
        if (patternListener != null) {
            patternListener.onPatternTextSelected(text);
        }
    }

    @Override
    public void onColorChanged(int newValue) {
        if (patternListener != null) {
            patternListener.onPatternIndexSelected(newValue);
        }
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the fragment.
     */
    public FramePatternFragment setListener(FramePatternListener listener) {
        this.patternListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's root attributes are not resolved against a container; the
        // fragment system attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tab_frame_editor, null, false);
        Logger.print("TABBORDER ");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(TAG, "1 view=" + view);
        // super.onViewCreated always runs first, and initViews is skipped when there is no view.
        if (view == null) {
            return;
        }
        initViews();
        // Consumes clicks so they do not fall through to the views below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void initViews() {
        setMenuListener(getMenuFragment());
        patternAdapter = new FramePatternAdapter(getActivity());
        // The adapter's pattern picks come back through onPatternIndexChanged and
        // onPatternTextChanged.
        patternAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

        // getView() must be non-null here, so initViews only works once the view has been created.
        recyclerView = getView().findViewById(R.id.listFramePattern);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(patternAdapter);

        View expand = getView().findViewById(R.id.ivExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // This tab reports index 0 when expanded, while BackgroundEditorFragment
                    // reports 1.
                    getListener().onItemSelected(0);
                }
            }
        });

        // The list and the expand button are wired before this check, so without getArguments() the tab
        // still works but no colour picker is added.
        if (getArguments() == null) {
            return;
        }

        // Bundle.getInt gives 0 when EXTRA_COLOR_FRAME_COLLAGEVIEW is missing, so the picker then
        // starts from 0.
        int prevColor = getArguments().getInt("EXTRA_COLOR_FRAME_COLLAGEVIEW");
        // The result of setColorListener is used as the fragment to add; picked colours arrive in
        // onColorChanged.
        Fragment colorPicker = new ColorPicker().setColorListener(this);
        Bundle args = new Bundle();
        args.putInt("EXTRA_PREV_BORDER_COLOR", prevColor);
        // The frame colour may be transparent here, while ColorBlurFragment passes false for the
        // same key.
        args.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", true);
        colorPicker.setArguments(args);
        // replace puts the picker into container_color_picker over any fragment already there, so
        // running initViews again still leaves one picker.
        getChildFragmentManager().beginTransaction().replace(R.id.container_color_picker, colorPicker).commit();
    }


    public interface FramePatternListener {
        void onPatternIndexSelected(int pickedPatternIndex);

        void onPatternTextSelected(String pickedPatternText);
    }

}
