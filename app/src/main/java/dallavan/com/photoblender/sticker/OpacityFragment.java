/*
 * Shows a white-tinted seek bar for sticker opacity and passes every progress change to the
 * listener given to newInstance. onCreateView inflates the layout. onViewCreated then runs
 * initViews, which finds the views, sets the start value and attaches this fragment as the seek
 * bar listener. hide works only after that point, since it uses the bottom bar found there.
 */
package dallavan.com.photoblender.sticker;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.editor.photoeditor.R;

import dallavan.com.photoblender.fragment.BasePermissionFragment;
import dallavan.com.photoblender.utils.AppConfig;

/**
 * Opacity slider whose start value comes from the shared AppConfig.stickerOpacity rather than from
 * the arguments.
 */
public class OpacityFragment extends BasePermissionFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Set only through newInstance and not restored by the system, so it may be null; progress
     * changes are then dropped.
     */
    private OnOpacityChangeListener listener;
    private AppCompatSeekBar seekBar;
    private LinearLayout bottomBar;

    private void initViews() {
        seekBar = getView().findViewById(R.id.seekbar_opacity);
        bottomBar = getView().findViewById(R.id.bottombar_opacity_sticker);
        // set thumb for the seekbar
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // Progress runs 0..225, and AppConfig.stickerOpacity is shown as it is, with no offset.
        seekBar.setMax(225);
        // ProgressBar clamps progress to its range, so a stored opacity of 255 starts the thumb at
        // 225.
        seekBar.setProgress(AppConfig.stickerOpacity);
        // The listener is attached after setProgress, so the start value does not reach
        // onOpacityChanged; only later moves do.
        seekBar.setOnSeekBarChangeListener(this);
    }

    public static OpacityFragment newInstance(Bundle args, OnOpacityChangeListener listener) {
        OpacityFragment fragment = new OpacityFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    public void hide() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opacity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change is reported; moving from 100 to 150
        // sends 150.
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

    public interface OnOpacityChangeListener {
        void onOpacityChanged(int opacity);
    }
}
