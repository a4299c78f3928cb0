/*
 * Edit screen for one bitmap: it loads the image from a path in the arguments or from
 * BitmapHolder, lets the user rotate and mirror it, opens CropFragment for cropping, and hands the
 * result back to an EditListener. Each rotate and flip builds a new bitmap with the transform
 * applied and then resets matrix, so matrix is an identity matrix whenever the crop and save
 * buttons apply it. Crop results come back through onCropDone and are scaled to the screen before
 * display. Saving writes the bitmap to BitmapHolder.editedBitmap, calls onEditFinished and pops
 * the back stack. A native ad from AdManager is shown when one is loaded.
 */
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
import androidx.fragment.app.Fragment;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dallavan.com.photoblender.data.BitmapHolder;

import editor.lib.common.loader.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class EditFragment extends BasePermissionFragment implements View.OnClickListener, CropFragment.CropListener {
    private static final String TAG = "SampleCropImage";
    private ImageView imageView;
    private EditListener listener;
    private String savedPath;
    /**
     * Path read from the crop_image argument.
     */
    private String imagePath;

    /**
     * The current working image; every rotate, flip, crop result and save replaces it with a new
     * bitmap.
     */
    private Bitmap bitmap;
    /**
     * Applied by the crop and save buttons; the rotate and flip methods always leave it as a fresh
     * identity matrix.
     */
    private Matrix matrix = new Matrix();

    private int pendingIndex;
    private String tempPath;
    private DisplayMetrics displayMetrics;
    private Handler handler = new Handler();

    /**
     * Scales y by -1 and then turns 180 degrees about the centre, and together the two steps
     * mirror the image left to right. It is bound to btn_flip_left.
     */
    private void flipVertical() {
        matrix = new Matrix();
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A mirror keeps width and height, so the new bitmap has the same size as the old one.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        // The flip is baked into bitmap, so btn_crop and btn_edit_save must not apply it again.
        matrix = new Matrix();
        matrix.set(matrix);
    }

    /**
     * Scales x by -1 and then turns 180 degrees about the centre, which together mirror the image
     * top to bottom. It is bound to btn_flip_top.
     */
    private void flipHorizontal() {
        matrix = new Matrix();
        matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        matrix = new Matrix();
        matrix.set(matrix);
    }


    private AdView adView;

    /**
     * num is 0 or 1. With fewer than 3 loaded ads the first one is always used; with 3 or more,
     * index 0 or 1 is picked at random, so only the first two can be chosen.
     */
    private void showNativeAd() {
        Random r = new Random();
        int num = r.nextInt(2);
        //<editor-fold desc="Native Ads">
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAds;
            if (AdManager.getInstance().getNativeAds().size() < 3) {
                nativeAds = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAds = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(num);
            }
            // The ad container is shown only when a non-null ad was picked; otherwise GONE hides
            // it so it takes no space.
            UnifiedNativeAdView nativeAdView = getView().findViewById(R.id.add_view);
            if (nativeAds != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAds, nativeAdView);

            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }

        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
        //</editor-fold>
    }

    /**
     * Binds each asset view, fills in the text, icon and rating, and then registers the ad on the
     * view with setNativeAd once the assets are set.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon uses INVISIBLE, so it keeps its space in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The advertiser line is handled only when there is no star rating; with a rating, the
        // advertiser view keeps whatever the layout declares.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Turns the image 90 degrees counter-clockwise; createBitmap swaps the sides, so an 800x600
     * image becomes 600x800.
     */
    private void rotateLeft() {
        matrix = new Matrix();
        matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        matrix = new Matrix();
        matrix.set(matrix);
    }

    /**
     * Works like rotateLeft but with +90, a clockwise turn.
     */
    private void rotateRight() {
        matrix = new Matrix();
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        matrix = new Matrix();
        matrix.set(matrix);
    }

    /**
     * Inserts bitmap into the MediaStore images table with the title "Title" and returns the Uri
     * parsed from the string that insertImage gives back.
     */
    public Uri saveBitmapAsUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Scales the bitmap to the largest size that fits the screen while keeping its aspect ratio.
     */
    public Bitmap fitBitmapToScreen(Bitmap originalBitmap) {
        // Get the dimensions of the screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float imageAspect = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
        float screenAspect = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;

        float scaleX = 1.0f, scaleY = 1.0f;

        // On a 1080x1920 screen (aspect 0.5625), a 2000x1000 image (aspect 2) gets scaleY 0.28125
        // and becomes 1080x540. A 1000x2000 image (aspect 0.5) gets a scaleX of about 0.889 and
        // becomes 960x1920. Equal aspects fall into the else branch with scaleX 1.
        if (imageAspect > screenAspect) {
            // Image is too wide
            scaleY = screenAspect / imageAspect;
        } else {
            // Image is too tall
            scaleX = imageAspect / screenAspect;
        }

        // Filtering is off, so scaling uses nearest-neighbour sampling, and the result is larger
        // than the source when the screen is bigger than the image.
        return Bitmap.createScaledBitmap(
                originalBitmap,
                (int) (displayMetrics.widthPixels * scaleX), // New width
                (int) (displayMetrics.heightPixels * scaleY), // New height
                false
        );
    }

    /**
     * Needs getView, so it runs from onViewCreated; all seven buttons route to onClick.
     */
    private void bindViews() {
        imageView = getView().findViewById(R.id.img_edit);
        (getView().findViewById(R.id.btn_crop)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_rotate_left)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_rotate_right)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_flip_left)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_flip_top)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_edit_exit)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_edit_save)).setOnClickListener(this);
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the system recreates the fragment the listener field is empty, so it is taken from
        // the target fragment that newInstance set; the cast throws if that fragment is not an
        // EditListener.
        if (listener == null) listener = (EditListener) getTargetFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When getArguments() is non-null, the "crop_image" path is decoded at the screen width.
     * Otherwise the bitmap comes from BitmapHolder.currentBitmap. imageView must already be bound.
     */
    public void loadSourceImage() {
        if (getArguments() != null) {
            imagePath = getArguments().getString("crop_image", null);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            bitmap = new BitmapLoader(getActivity()).decodeBitmap(imagePath, displayMetrics.widthPixels);
        } else bitmap = BitmapHolder.currentBitmap;
        imageView.setImageBitmap(bitmap);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The listener is held in a plain field; the host is also the target fragment, which the
     * system hands back when it recreates the fragment.
     */
    public static EditFragment newInstance(Bundle bundle, EditListener listener) {
        EditFragment fragment = new EditFragment();
        fragment.listener = listener;
        // Only a listener that is a Fragment is recorded as the target; any other listener type
        // lives only in the field.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: bindViews sets imageView before loadSourceImage draws into it, and the ad
        // lookup needs the inflated view.
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        loadSourceImage();
        showNativeAd();
    }

    @Override
    public void onCropDone(Bitmap croppedBitmap) {
        bitmap = fitBitmapToScreen(croppedBitmap);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop:
                // The copy is built with matrix, which is an identity matrix here. This fragment
                // goes in as the CropListener, and add keeps this fragment and its view alive
                // under the crop screen so that onCropDone can update imageView.
                final Bitmap tmpbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit,
                                R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main,
                                CropFragment.newInstance(tmpbitmap, this))
                        .addToBackStack(CropFragment.class.getSimpleName()).commit();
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
                // Stores the bitmap in BitmapHolder.editedBitmap, and the bundle passed to
                // onEditFinished carries "fun_fragment" set to "EDIT".
                BitmapHolder.editedBitmap = bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "EDIT");
                // Without a listener nothing is reported and the screen stays open.
                if (listener != null) {
                    listener.onEditFinished(bundle);
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.btn_edit_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Implemented by the host, which receives the result bundle when the save button is tapped.
     */
    public interface EditListener {
        void onEditFinished(Bundle bundle);
    }
}
