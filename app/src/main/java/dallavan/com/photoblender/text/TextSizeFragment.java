/*
 * Shows two seek bars, one for text size and one for padding. Both start from the fragment's
 * arguments and report each change to the listener given to newInstance. initSeekBars runs from
 * onViewCreated, and onProgressChanged tells the bars apart by view id because both share this
 * fragment as their listener.
 */
package dallavan.com.photoblender.text;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.app.editor.photoeditor.R;

public class TextSizeFragment extends TextEditBaseFragment implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = TextSizeFragment.class.getSimpleName();
    private AppCompatSeekBar sizeSeekBar;
    private AppCompatSeekBar paddingSeekBar;
    /**
     * Set only by newInstance; when it is null, size and padding changes are dropped.
     */
    private OnTextChangeListener textChangeListener;

    private void initSeekBars() {
        sizeSeekBar = getView().findViewById(R.id.sb_size_text);
        paddingSeekBar = getView().findViewById(R.id.sb_padding_text);
        // set thumb for the seekbar
        sizeSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        sizeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // set thumb for the seekbar
        paddingSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        paddingSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        // the size seek bar starts at a text size of 14
        int currentSize = (int) getArguments().getFloat("TEXT_SIZE", 22F);
        // currentSize needs arguments set by the caller before the view is built, since
        // newInstance sets none, and the float is truncated, so 22.7 becomes 22. With max 50 and
        // an offset of 14, progress 0..50 covers sizes 14..64, and the default of 22 puts the
        // thumb at 8.
        sizeSeekBar.setMax(50);
        sizeSeekBar.setProgress(currentSize - 14);

        // Padding has no offset: a stored 10 puts the thumb at 10, within 0..50.
        int currentPadding = (int) getArguments().getFloat("PADDING_TEXT", 0);
        paddingSeekBar.setMax(50);
        paddingSeekBar.setProgress(currentPadding);
        // The listeners are attached after the start values are set, so setting those values does
        // not call back.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
    }

    public static TextSizeFragment newInstance(OnTextChangeListener listener) {
        TextSizeFragment f = new TextSizeFragment();
        f.textChangeListener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSeekBars();
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // fromUser is ignored, so any progress change is reported.
        switch (seekbar.getId()) {
            case R.id.sb_size_text:
                if (textChangeListener != null) {
                    // Undoes the offset: progress 8 reports size 22.
                    textChangeListener.onTextSizeChanged(progress + 14);
                }
                break;

            case R.id.sb_padding_text:
                if (textChangeListener != null) {
                    textChangeListener.onPaddingChanged(progress);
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

    public interface OnTextChangeListener {
        void onTextSizeChanged(int size);

        void onPaddingChanged(int padding);
    }
}
