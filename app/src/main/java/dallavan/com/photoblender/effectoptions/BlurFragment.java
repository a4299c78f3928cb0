/*
 * Shows a blur-strength menu: a rounded, centre-cropped preview of the given bitmap and a seek bar
 * preset to the given blur value. The host supplies the listener, bitmap and start value through
 * newInstance. The fragment only reports user actions back through BlurListener and never applies
 * blur itself. Blur values are sent once the user releases the thumb, and the save button reports
 * a save followed by a close.
 */
package dallavan.com.photoblender.effectoptions;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class BlurFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private BlurListener listener;
    private ImageView previewImage;
    private SeekBar blurSeekBar;
    private Bitmap bitmap;
    private int blurValue = 15;

    /**
     * Must run after the view is inflated, since every lookup goes through getView(). The progress
     * is set before the change listener is attached, so the preset value does not echo back to the
     * host as a change.
     */
    private void setupViews() {
        blurSeekBar = getView().findViewById(R.id.square_blur_seekbar);
        previewImage = getView().findViewById(R.id.img_square_preview);
        getView().findViewById(R.id.btn_save_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

        loadPreview(this.bitmap);

        blurSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        blurSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.SRC_IN);
        blurSeekBar.setProgress(blurValue);
        blurSeekBar.setOnSeekBarChangeListener(this);
        previewImage.setOnClickListener(this);
    }
    /**
     * The listener, bitmap and start value are stored in plain fields rather than in the arguments
     * Bundle, so they exist only on instances built here.
     */
    public static BlurFragment newInstance(BlurListener listener, Bitmap bitmap, int blurValue) {
        BlurFragment blurFrg = new BlurFragment();
        blurFrg.listener = listener;
        blurFrg.bitmap = bitmap;
        blurFrg.blurValue = blurValue;
        return blurFrg;
    }
    public void loadPreview(Bitmap bitmap){
        // Glide loads the bitmap asynchronously, crops it to fill the preview, then rounds its
        // corners with a 7-pixel radius. The fragment must be attached, because requireContext()
        // throws otherwise.
        Glide.with(requireContext())
            .asBitmap()
            .load(bitmap)
            .transform(new CenterCrop(), new RoundedCorners(7))
            .into(previewImage);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sblur, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save_blur:{
                if(listener != null) listener.onSave();
                // fall through: saving also closes
            }
            case R.id.btn_close:{
                if(listener != null) listener.onClose();
                break;
            }
            case R.id.img_square_preview:{
                if(listener != null) listener.onPreviewClick();
                break;
            }
            default:break;
        }
    }
    // region SeekBar Listener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reports only the final position on release, so dragging from 15 to 40 produces one
     * onBlurChanged(40) rather than a call for every step between.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(listener != null) listener.onBlurChanged(seekBar.getProgress());
    }
    // endregion
    public interface BlurListener{
        void onSave();
        void onClose();
        void onPreviewClick();
        void onBlurChanged(int value);
    }
}
