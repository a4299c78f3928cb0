/*
 * Edits collage margin and corner rounding through two seek bars, saves each position in
 * AppPreferences and reports it to a MarginEditorListener. initViews styles both bars and restores
 * their saved positions from KEY_MARGIN_SIZE and KEY_ROUND_SIZE. Only after that does it register
 * this fragment for changes. onProgressChanged tells the bars apart by view id. The margin value
 * is reported inverted against its bar's maximum, while the rounding progress is reported as is.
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

public class MarginEditorFragment extends BottomMenuFragment implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar marginSeekBar;
    private AppCompatSeekBar roundSeekBar;

    private MarginEditorListener marginListener;

    /**
     * The empty bundle makes getArguments() non-null for this fragment.
     */
    public static MarginEditorFragment newInstance() {
        MarginEditorFragment fragment = new MarginEditorFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns this for chaining; without a listener, changes are still saved to preferences.
     */
    public MarginEditorFragment setListener(MarginEditorListener listener) {
        this.marginListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_margin_editor, null, false);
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
        setMenuListener(getMenuFragment());

        View expand = getView().findViewById(R.id.ivExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    // Sends index 3 to the menu listener when the expand button is tapped.
                    getListener().onItemSelected(3);
                }
            }
        });

        marginSeekBar = getView().findViewById(R.id.discreteMargin);
        roundSeekBar = getView().findViewById(R.id.discreteRoundConner);

        // Both bars get the same black oval thumb and a blue progress tint applied with SRC_IN.
        marginSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        marginSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.SRC_IN);

        roundSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval_black));
        roundSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.SRC_IN);

        // Saved values default to 0 on first use.
        int marginProgress = AppPreferences.getInstance().getInt("KEY_MARGIN_SIZE", 0);
        marginSeekBar.setProgress(marginProgress);
        // Registering after setProgress keeps the restore from firing onProgressChanged, so
        // nothing is rewritten or sent at startup.
        marginSeekBar.setOnSeekBarChangeListener(this);
        int roundProgress = AppPreferences.getInstance().getInt("KEY_ROUND_SIZE", 0);
        roundSeekBar.setProgress(roundProgress);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * fromUser is not checked, so programmatic progress changes made after registration are saved
     * and reported too.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.discreteMargin:
                // The listener gets the margin inverted against the slider's maximum.
                int value = marginSeekBar.getMax() - progress;
                // The raw progress is saved, not the inverted value, so initViews restores the
                // slider to the same spot.
                AppPreferences.getInstance().putInt("KEY_MARGIN_SIZE", progress);
                if (marginListener != null) {
                    marginListener.onMarginChanged(value, 0, marginSeekBar.getMax());
                }
                break;
            case R.id.discreteRoundConner:
                AppPreferences.getInstance().putInt("KEY_ROUND_SIZE", progress);
                if (marginListener != null) {
                    // The reported range is always 0 to the bar's current maximum.
                    marginListener.onRoundChanged(progress, 0, roundSeekBar.getMax());
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * minValue and min are always 0 when sent from this fragment.
     */
    public interface MarginEditorListener {
        void onMarginChanged(int marginValue, int minValue, int maxValue);

        void onRoundChanged(int progress, int min, int max);
    }

}
