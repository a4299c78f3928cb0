/*
 * Shows a color picker for blur and forwards each picked color, unchanged, to a ColorBlurListener
 * as onBlurValueChanged. initViews runs from onViewCreated. It wires the expand button, then
 * places a new ColorPicker child fragment into R.id.container_color_picker, with
 * EXTRA_HAS_TRANSPARENT_COLOR set to false in its arguments.
 */
package dallavan.com.photoblender.editormenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;

import library.colorpicker.view.ColorPicker;
import library.colorpicker.view.ColorPickerListener;

public class ColorBlurFragment extends BottomMenuFragment implements ColorPickerListener {

    private static final String TAG = ColorBlurFragment.class.getSimpleName();

    private ColorBlurListener colorBlurListener;


    /**
     * The color int is passed straight through as the blur value; nothing is sent until
     * setListener has been called.
     */
    @Override
    public void onColorChanged(int newValue) {
        if (colorBlurListener != null) {
            colorBlurListener.onBlurValueChanged(newValue);
        }
    }

    public ColorBlurFragment setListener(ColorBlurListener listener) {
        this.colorBlurListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_color_blur, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
        // Registers getEditorFragment() as the menu listener, as RadiusBlurFragment also does.
        setMenuListener(getEditorFragment());
        View expand = getView().findViewById(R.id.ivExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onItemSelected(1);
                }
            }
        });
        // setColorListener returns the picker, so this fragment becomes its listener and receives
        // onColorChanged.
        Fragment colorPicker = new ColorPicker().setColorListener(this);
        Bundle args = new Bundle();
        // The arguments are attached before the fragment is added to a manager, as Fragment
        // requires.
        args.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", false);
        colorPicker.setArguments(args);
        // commit only schedules the replace, so the picker appears on a later main-thread pass;
        // replace also removes any picker already in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.container_color_picker, colorPicker).commit();
    }


    public interface ColorBlurListener {
        void onBlurValueChanged(int blurValue);
    }

}
