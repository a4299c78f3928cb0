/*
 * Relays picks from a background-editor bottom menu to one BackgroundEditorListener. onViewCreated
 * builds the views only when arguments exist. initViews then fills a horizontal color list whose
 * adapter is given this fragment as its listener. It also opens a ColorPicker in
 * R.id.container_color_picker, seeded with the color stored under "EXTRA_BG_COLLAGEVIEW_COLOR_1".
 * Colors from either source reach onColorSelected and labels reach onTextSelected, in both cases
 * only after setListener has supplied a listener.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.editor.BackgroundColorAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.listener.ColorPickerCallback;
import dallavan.com.photoblender.listener.TextCallback;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.Logger;

import library.colorpicker.view.ColorPicker;
import library.colorpicker.view.ColorPickerListener;

public class BackgroundEditorFragment extends BottomMenuFragment implements ColorPickerCallback, TextCallback, ColorPickerListener {

    private static final String TAG = BackgroundEditorFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private BackgroundColorAdapter colorAdapter;
    /**
     * Receives every forwarded color and label; while it is null, picks are dropped silently.
     */
    private BackgroundEditorListener listener2;

    /**
     * Colors arriving through ColorPickerCallback are handled exactly like those from
     * onColorChanged.
     */
    @Override
    public void onValueChanged(int newValue) {
        if (listener2 != null) {
            listener2.onColorSelected(newValue);
        }
    }

    /**
     * Labels arriving through TextCallback go to onTextSelected, and only when a listener is set.
     */
    @Override
    public void onLabelSelected(String label) {
        if (listener2 != null) {
            listener2.onTextSelected(label);
        }
    }

    /**
     * Colors from the ColorPicker shown in initViews, which receives this fragment as its
     * ColorPickerListener.
     */
    @Override
    public void onColorChanged(int newValue) {
        if (listener2 != null) {
            listener2.onColorSelected(newValue);
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public BackgroundEditorFragment setListener(BackgroundEditorListener listener) {
        this.listener2 = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout root's layout_ attributes are not turned into LayoutParams
        // at inflation time.
        return inflater.inflate(R.layout.fragment_tab_background_editor, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews calls getInt on getArguments(), so it only runs when getArguments() is non-null.
        if (getArguments() == null) {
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
        colorAdapter = new BackgroundColorAdapter(getActivity());
        colorAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

        recyclerView = getView().findViewById(R.id.listBackgroundEditor);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(colorAdapter);
        // getInt returns 0 when the key is absent, so a missing entry seeds the picker with color
        // 0.
        int prevBgColor = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_1");
        Logger.debug(TAG, "onColorSelected prevBgColor=" + prevBgColor + "_|_" + "NO_COLOR_VALUE=30212");

        View expand = getView().findViewById(R.id.ivExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 goes to whatever getListener() returns; the tap does nothing when that
                // is null.
                if (getListener() != null) {
                    getListener().onItemSelected(1);
                }
            }
        });

        // The trailing this makes the picker report each change through onColorChanged.
        ColorPicker.show(getActivity(), R.id.container_color_picker, prevBgColor, true, this);
    }


    /**
     * Implemented by the host to receive background colors and text labels picked in this menu.
     */
    public interface BackgroundEditorListener {
        void onTextSelected(String pickedText);

        void onColorSelected(int pickedColor);
    }

}
