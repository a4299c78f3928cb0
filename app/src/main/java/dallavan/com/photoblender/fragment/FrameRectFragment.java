/*
 * Square crop screen over a private copy of the bitmap given to newInstance, shown with handles
 * always visible and a fixed 1:1 ratio. Save passes the cropped bitmap to the listener and pops
 * the back stack, and rotate turns the image 90 degrees. Exit goes through onPermissionGranted,
 * which either finishes the whole activity or only pops this screen, depending on the flag given
 * at creation.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.editor.photoeditor.R;
import com.isseiaoki.simplecropview.CropImageView;

public class FrameRectFragment extends BasePermissionFragment implements View.OnClickListener {
    private static final String TAG = "FrameRect";

    private CropImageView cropView;
    private Uri imageUri;
    private Bitmap sourceBitmap;
    private RectF cropRect = null;
    /**
     * Defaults to true, so exit finishes the activity unless newInstance passes false.
     */
    private boolean closeActivityOnExit = true;
    private OnCropListener listener;

    private void bindViews(){
        cropView = getView().findViewById(R.id.cropImageView);

        getView().findViewById(R.id.btn_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate).setOnClickListener(this);
    }

    public FrameRectFragment() {
    }

    public static FrameRectFragment newInstance(Bitmap src, OnCropListener listener, boolean closeActivityOnExit){
        FrameRectFragment fragment = new FrameRectFragment();
        fragment.listener = listener;
        // An immutable ARGB_8888 copy, so the caller may recycle or change src without touching
        // what is cropped here. src must not be null.
        fragment.sourceBitmap = src.copy(Bitmap.Config.ARGB_8888, false);
        fragment.closeActivityOnExit = closeActivityOnExit;
        return fragment;
    }

    /**
     * Also serves as the exit button handler. It does nothing once getActivity() is null, and
     * when closeActivityOnExit is false the activity is not finished.
     */
    @Override
    public void onPermissionGranted() {
        if (getActivity()==null)
            return;

        if (closeActivityOnExit){
            getActivity().finish();
        }else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public interface OnCropListener {
        void onCropped(Bitmap result);
    }

    /** Fragment LifeCycle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_replace_bg_quare, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        cropView.setImageBitmap(sourceBitmap);
        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);

        // A ratio of 1 to 1 keeps the crop frame square however it is dragged.
        cropView.setCustomRatio(1,1);
    }

    /** User Interaction */

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                if (listener != null){
                    listener.onCropped(cropView.getCroppedBitmap());
                }
                // The screen is popped even when there is no listener; in that case a save
                // discards the crop.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_exit:
                onPermissionGranted();
                break;

            case R.id.btn_rotate:
                // Each tap adds another 90 degrees, so four taps bring the image back to where it
                // started.
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }
}
