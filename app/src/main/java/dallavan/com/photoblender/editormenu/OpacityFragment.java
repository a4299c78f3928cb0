/*
 * Hosts a seek bar that sets an opacity from 0 to 255 and reports each change to an
 * OpacityListener. The starting value comes from the OPACITY argument, defaulting to 255.
 * updateProgress lets the owner move the bar later, once the view exists.
 */
package dallavan.com.photoblender.editormenu;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import dallavan.com.photoblender.fragment.BasePermissionFragment;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.Logger;

public class OpacityFragment extends BasePermissionFragment implements SeekBar.OnSeekBarChangeListener {
    public static final String OPACITY_KEY = "OPACITY";

    private OpacityListener listener;

    public interface OpacityListener {
        void onOpacityChanged(int opacity);
    }

    public OpacityFragment setListener(OpacityListener listener) {
        this.listener = listener;
        return this;
    }

    private AppCompatSeekBar seekBar;

    /**
     * Needs onViewCreated to have run, since seekBar is assigned there. onProgressChanged ignores
     * fromUser, so a changed value set here is also reported to the listener.
     */
    public void updateProgress(int opacity) {
        seekBar.setProgress(opacity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity_sticker_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads getArguments() without a null check, so the fragment has to be given a bundle.
        int opacity = getArguments().getInt(OPACITY_KEY, 255);

        seekBar = view.findViewById(R.id.sb_opacity_sticker);
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        Logger.log("Opacity " + opacity);
        // The listener is attached before the initial setProgress, so a starting value that
        // differs from the bar's current progress is reported as well.
        seekBar.setOnSeekBarChangeListener(this);
        // Max is raised to 255 before progress is set; the SeekBar default max is 100, so a value
        // such as 200 would otherwise be clamped to 100.
        seekBar.setMax(255);
        seekBar.setProgress(opacity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPermissionGranted() {

    }
}
