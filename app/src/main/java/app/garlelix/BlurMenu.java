/*
 * Blur menu: initViews shows the preview bitmap and sets the slider to the starting percent before
 * listening to it. Every slider change goes straight to onBlurChanged, so the host applies the
 * blur live. The pick and OK buttons map to onPickImageRequested and onBlurConfirmed, and any
 * other click counts as cancel.
 */
package app.garlelix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.app.editor.photoeditor.R;

/**
 * The blur menu: the slider sets the blur of the background live, in percent; an image can be
 * picked as its source. OK keeps the blur and cancel goes back to the kept one. The host closes
 * the menu.
 */
public class BlurMenu extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private BlurMenuListener listener;
    private Bitmap preview;
    private int percent;

    /**
     * The starting percent goes to setProgress unchanged, so it should lie in the slider's range;
     * the preview may be null, which shows no image.
     */
    public static BlurMenu newInstance(Bundle args, BlurMenuListener listener, Bitmap preview, int percent) {
        BlurMenu menu = new BlurMenu();
        menu.setArguments(args);
        menu.listener = listener;
        menu.preview = preview;
        menu.percent = percent;
        return menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_menu_blur, container, false);
    }

    @Override
    protected void initViews() {
        setPreviewBitmap(preview);
        SeekBar seekBar = (SeekBar) findView(R.id.free_menu_seek);
        seekBar.setProgress(percent);
        // Attached after setProgress, so the starting percent is not sent back to the host as a
        // change.
        seekBar.setOnSeekBarChangeListener(this);
        findView(R.id.free_menu_pick).setOnClickListener(this);
        findView(R.id.free_menu_ok).setOnClickListener(this);
        findView(R.id.free_menu_cancel).setOnClickListener(this);
    }

    /**
     * Public so the preview can be replaced after creation; it needs the view to exist, because
     * findView reads getView.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        ((ImageView) findView(R.id.free_menu_preview)).setImageBitmap(bitmap);
    }

    /**
     * Drops the unkept blur, as cancel does.
     */
    public void hideMenu() {
        listener.onPickerCancelled();
    }

    @Override
    public void onClick(View v) {
        // The same listener serves pick, OK and cancel, so the view id picks the action; any id
        // other than pick or OK falls through to cancel.
        if (v.getId() == R.id.free_menu_pick) {
            listener.onPickImageRequested();
        } else if (v.getId() == R.id.free_menu_ok) {
            listener.onBlurConfirmed();
        } else {
            listener.onPickerCancelled();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code is forwarded too.
        listener.onBlurChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface BlurMenuListener {
        void onBlurChanged(int percent);

        void onBlurConfirmed();

        void onPickerCancelled();

        void onPickImageRequested();
    }
}
