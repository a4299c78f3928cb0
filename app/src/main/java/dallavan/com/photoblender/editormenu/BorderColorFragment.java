/*
 * Shows a border panel made of a horizontal list of background images from BackgroundAdapter, an
 * expand button and an inline colour picker, and relays each user choice to one
 * BorderColorListener. Views are wired in setupViews, which onViewCreated calls once the layout
 * from onCreateView exists. Picker changes arrive through onColorChanged, image picks through
 * onPathSelected, and expand taps through the button's click handler. Each is dropped when no
 * listener is set, so setListener should be called before the fragment is shown.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.adapter.editor.BackgroundAdapter;
import dallavan.com.photoblender.adapter.editor.SpaceItemDecoration;
import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.lib.collageview.utils.Logger;

import library.colorpicker.view.ColorPicker;
import library.colorpicker.view.ColorPickerListener;

public class BorderColorFragment extends BasePermissionFragment implements BackgroundAdapter.OnPathSelectedListener, ColorPickerListener {

    private static final String TAG = BorderColorFragment.class.getSimpleName();

    /**
     * Callbacks the host implements. Each one fires only while a listener is set through
     * setListener.
     */
    public interface BorderColorListener {
        void onColorSelected(int colorSelected);

        void onExpandClicked();

        void onPathSelected(String imagePath);
    }

    private BackgroundAdapter backgroundAdapter;
    private BorderColorListener listener;
    private RecyclerView recyclerView;
    private AppCompatImageView expandButton;

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Needs getView() to be non-null, so it must run after onCreateView. Calling it twice on the
     * same view would add a second SpaceItemDecoration to the same list. The picker opens only
     * when an arguments bundle exists. If the border colour key is absent, getInt yields 0, so the
     * picker starts at 0.
     */
    public void setupViews() {
        backgroundAdapter = new BackgroundAdapter(getActivity()).setListener(this);
        recyclerView = getView().findViewById(R.id.recycle_view_backgound);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(backgroundAdapter);

        expandButton = getView().findViewById(R.id.ivExpand);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "on click expand button");
                if (listener != null) {
                    listener.onExpandClicked();
                }
            }
        });
        if (getArguments() == null) {
            return;
        }
        int color = getArguments().getInt("EXTRA_BORDER_PHOTO_COLOR");
        Logger.debug(TAG, "borderColor=" + color);
        ColorPicker.show(getActivity(), R.id.container_color_picker, color, true, this);
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public BorderColorFragment setListener(BorderColorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onColorChanged(int firstColorSelected) {
        if (listener != null) {
            listener.onColorSelected(firstColorSelected);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root gets no layout parameters from a container.
        View view = inflater.inflate(R.layout.fragment_tab_path_border_editor, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // Swallow clicks so they don't reach the views below
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onPathSelected(String imagePath) {
        if (listener != null) {
            listener.onPathSelected(imagePath);
        }
    }
}
