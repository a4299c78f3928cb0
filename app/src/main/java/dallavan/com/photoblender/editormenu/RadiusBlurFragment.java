/*
 * Edits the blur radius with one seek bar limited to 0..40 and reports the value only when the
 * user lets go. initViews restores the saved radius from KEY_RADIUS_BLUR. onStopTrackingTouch
 * saves the final position back and passes it to the RadiusBlurListener with the range 0 to 40.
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

import dallavan.com.photoblender.utils.AppPreferences;

import com.app.editor.photoeditor.R;
import com.lib.collageview.utils.Logger;

public class RadiusBlurFragment extends BottomMenuFragment implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = RadiusBlurFragment.class.getSimpleName();
    private AppCompatSeekBar blurSeekBar;

    private RadiusBlurListener radiusBlurListener;

    /**
     * Attaches an empty bundle so getArguments() is non-null.
     */
    public static RadiusBlurFragment newInstance() {
        RadiusBlurFragment fragment = new RadiusBlurFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    public RadiusBlurFragment setListener(RadiusBlurListener listener) {
        this.radiusBlurListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_radius_blur, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // Consumes clicks so they do not fall through to the views below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void initViews() {
        // Registers getEditorFragment() as the menu listener, as ColorBlurFragment also does.
        setMenuListener(getEditorFragment());

        View expand = getView().findViewById(R.id.ivExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // Sends index 0 when the expand button is tapped.
                    getListener().onItemSelected(0);
                }
            }
        });

        blurSeekBar = getView().findViewById(R.id.discreteRadiusBlur);
        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_text), PorterDuff.Mode.SRC_IN);

        // setProgress clamps to the current maximum, so the limit is set first; a saved value
        // above 40 restores as 40.
        blurSeekBar.setMax(40);
        int blurSize = AppPreferences.getInstance().getInt("KEY_RADIUS_BLUR", 0);
        blurSeekBar.setProgress(blurSize);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Left empty so that dragging causes no saves or callbacks; a drag from 0 through 25 reports
     * once, with 25, on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Read from the bar at release rather than tracked during the drag.
        int progress = seekBar.getProgress();
        Logger.debug(TAG, "onStopTrackingTouch=" + progress);
        switch (seekBar.getId()) {
            case R.id.discreteRadiusBlur:
                // The same value is saved and then reported, so the stored radius matches what the
                // listener received.
                AppPreferences.getInstance().putInt("KEY_RADIUS_BLUR", progress);
                if (radiusBlurListener != null) {
                    radiusBlurListener.onBlurRadiusChanged(progress, 0, blurSeekBar.getMax());
                }
                break;
        }
    }

    /**
     * max is 40, as set in initViews, and min is always 0.
     */
    public interface RadiusBlurListener {
        void onBlurRadiusChanged(int progress, int min, int max);
    }

}
