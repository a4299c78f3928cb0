package dallavan.com.photoblender.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dallavan.com.photoblender.data.BitmapHolder;

import lib.core.image.util.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Edit screen. Rotations and flips are baked into the bitmap, crop goes through CropFragment and
 * returns through onCropDone, and save puts the result in BitmapHolder.editedBitmap and notifies
 * the EditListener.
 */
public class EditFragment extends BasePermissionFragment implements View.OnClickListener, CropFragment.CropListener {
    private static final String TAG = "SampleCropImage";
    private ImageView imageView;
    private EditListener listener;
    private String savedPath;
    private String imagePath;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();

    private int pendingIndex;
    private String tempPath;
    private DisplayMetrics displayMetrics;
    private Handler handler = new Handler();

    /**
     * A y-mirror followed by a half turn about the same centre nets to x becoming -x, so the
     * picture is mirrored left to right. This method is wired to btn_flip_left.
     */
    private void flipVertical() {
        matrix = new Matrix();
        // createBitmap moves the transformed bounds back to the origin, so the integer-halved
        // pivot does not change the output size.
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        // From here on, matrix is the view's image matrix, and btn_crop and btn_edit_save apply it
        // again when they copy the bitmap.
        matrix = imageView.getImageMatrix();
        matrix.set(matrix);
    }

    /**
     * An x-mirror followed by a half turn nets to y becoming -y, so the picture is turned upside
     * down. This method is wired to btn_flip_top.
     */
    private void flipHorizontal() {
        matrix = new Matrix();
        matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        matrix = imageView.getImageMatrix();
        matrix.set(matrix);
    }


    private AdView adView;

    /**
     * With three or more cached ads, nextInt(2) picks index 0 or 1, so the third and later ads are
     * never shown. With fewer than three, the first is used. The ad view is hidden when the list
     * is empty or the chosen entry is null.
     */
    private void showNativeAd() {
        Random r = new Random();
        int num = r.nextInt(2);
        //<editor-fold desc="Native Ads">
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAds;
            if (AdManager.getInstance().getNativeAds().size() < 3) {
                nativeAds = AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAds = AdManager.getInstance().getNativeAds().get(num);
            }
            UnifiedNativeAdView nativeAdView = g3().findViewById(R.id.add_view);
            if (nativeAds != null) {
                g3().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAds, nativeAdView);

            } else {
                g3().findViewById(R.id.add_view).setVisibility(View.GONE);
            }

        } else {
            g3().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
        //</editor-fold>
    }

    /**
     * All asset views are registered and filled before setNativeAd. A missing icon is made
     * INVISIBLE, so it keeps its space. When there is no value for the star view, the stars are
     * hidden and the advertiser text is shown if present.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.i());

        ((Button) adView.getCallToActionView()).setText(nativeAd.g());

        NativeAd.Image icon = nativeAd.j();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.q() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.e() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.e());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.q().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * A quarter turn swaps width and height, so 800x600 becomes 600x800.
     */
    private void rotateLeft() {
        matrix = new Matrix();
        matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        matrix = imageView.getImageMatrix();
        matrix.set(matrix);
    }

    private void rotateRight() {
        matrix = new Matrix();
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        matrix = imageView.getImageMatrix();
        matrix.set(matrix);
    }

    public Uri saveBitmapAsUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Scales the bitmap to the screen's aspect box with one side matching the screen. For example,
     * a 1080x1920 screen (aspect 0.5625) and a 2000x1000 image (aspect 2.0) give scaleY 0.28125
     * and a 1080x540 result. Filtering is off.
     */
    public Bitmap fitBitmapToScreen(Bitmap originalBitmap) {
        // Get the dimensions of the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        w2().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float imageAspect = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
        float screenAspect = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;

        float scaleX = 1.0f, scaleY = 1.0f;

        if (imageAspect > screenAspect) {
            // Image is too wide
            scaleY = screenAspect / imageAspect;
        } else {
            // Image is too tall
            scaleX = imageAspect / screenAspect;
        }

        return Bitmap.createScaledBitmap(
                originalBitmap,
                (int) (displayMetrics.widthPixels * scaleX), // New width
                (int) (displayMetrics.heightPixels * scaleY), // New height
                false
        );
    }

    private void bindViews() {
        imageView = (ImageView) g3().findViewById(R.id.img_edit);
        (g3().findViewById(R.id.btn_crop)).setOnClickListener(this);
        (g3().findViewById(R.id.btn_rotate_left)).setOnClickListener(this);
        (g3().findViewById(R.id.btn_rotate_right)).setOnClickListener(this);
        (g3().findViewById(R.id.btn_flip_left)).setOnClickListener(this);
        (g3().findViewById(R.id.btn_flip_top)).setOnClickListener(this);
        (g3().findViewById(R.id.btn_edit_exit)).setOnClickListener(this);
        (g3().findViewById(R.id.btn_edit_save)).setOnClickListener(this);
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public View N3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void J3(Bundle savedInstanceState) {
        super.J3(savedInstanceState);
    }

    @Override
    public void O3() {
        super.O3();
    }

    /**
     * When B2() is non-null, the path under "crop_image" is decoded using the screen width.
     * Otherwise the bitmap comes from BitmapHolder.sourceBitmap. imageView must already be bound.
     */
    public void loadSourceImage() {
        if (B2() != null) {
            imagePath = B2().getString("crop_image", null);
            displayMetrics = new DisplayMetrics();
            w2().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            bitmap = new BitmapLoader(w2()).decodeBitmap(imagePath, displayMetrics.widthPixels);
        } else bitmap = BitmapHolder.sourceBitmap;
        imageView.setImageBitmap(bitmap);
    }


    @Override
    public void R3() {
        super.R3();
    }

    @Override
    public void f4() {
        super.f4();
    }

    /**
     * The listener is held in a plain field and is not kept when the system recreates the
     * fragment.
     */
    public static EditFragment newInstance(Bundle bundle, EditListener listener) {
        EditFragment fragment = new EditFragment();
        fragment.listener = listener;
        fragment.a5(bundle);
        return fragment;
    }

    /**
     * bindViews must come before loadSourceImage, which writes into imageView.
     */
    @Override
    public void j4(View view, @Nullable Bundle savedInstanceState) {
        super.j4(view, savedInstanceState);
        bindViews();
        loadSourceImage();
        showNativeAd();
    }

    /**
     * matrix is not reset here, so the next crop or save applies it to the cropped bitmap as well.
     */
    @Override
    public void onCropDone(Bitmap croppedBitmap) {
        bitmap = fitBitmapToScreen(croppedBitmap);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop:
                // CropFragment receives its own copy with matrix applied, so cropping leaves
                // bitmap untouched until onCropDone.
                final Bitmap tmpbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                M4().u().j()
                        .P(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .g(R.id.content_main,
                                CropFragment.newInstance(tmpbitmap, this))
                        .p(CropFragment.class.getSimpleName()).r();
                break;
            case R.id.btn_rotate_left:
                rotateLeft();
                break;
            case R.id.btn_rotate_right:
                rotateRight();
                break;
            case R.id.btn_flip_left:
                flipVertical();
                break;
            case R.id.btn_flip_top:
                flipHorizontal();
                break;
            case R.id.btn_edit_save:
                // matrix is applied one last time, and the result is stored both in bitmap and in
                // BitmapHolder.editedBitmap.
                BitmapHolder.editedBitmap = bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                Bundle bundle = new Bundle();
                // The "EDIT" value under "fun_fragment" tells the listener which screen finished.
                bundle.putString("fun_fragment", "EDIT");
                if (listener != null) {
                    listener.onEditFinished(bundle);
                    // The screen is only popped when a listener is set, so without one it stays
                    // open after saving.
                    M4().u().O0();
                }
                break;
            case R.id.btn_edit_exit:
                M4().u().O0();
                break;
        }
    }

    public interface EditListener {
        void onEditFinished(Bundle bundle);
    }
}
