/*
 * Blur editing screen. It loads the image whose path is stored under "img_path" and shows it in a
 * BlurShapeView sized to fit the space the bars leave. A horizontal list picks the blur shape, and
 * an intensity bar sets the strength. Save draws the view at the source bitmap's full size, puts
 * the result in BitmapHolder and hands it to the listener; after recreation the listener is taken
 * from the target fragment. A native ad from AdManager fills the ad slot when one is available.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.adapter.BlurAdapter;
import dallavan.com.photoblender.custom.blur.BlurShapeView;
import dallavan.com.photoblender.data.BitmapHolder;
import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.utils.DimensionUtils;
import com.lib.collageview.utils.Logger;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import editor.lib.common.loader.BitmapLoader;

import java.util.Random;

public class BlurFragment extends Fragment implements BlurAdapter.BlurSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Top of the intensity bar, so intensity runs from 0 to 100 and starts at 70.
     */
    public static final int MAX_INTENSITY = 100;

    private RecyclerView recyclerView;
    private FrameLayout blurContainer;
    private AppCompatSeekBar intensitySeekBar;
    private BlurShapeView blurView;
    /**
     * Shape type last chosen from the list, one above the list index; 0 until a shape is picked.
     */
    private int selectedShape = 0;
    /**
     * Latest bar value; it reaches the view only when a drag ends.
     */
    private int intensity = 70;
    private BlurAdapter adapter;
    private DisplayMetrics metrics;
    private Uri imageUri;
    private Bitmap sourceBitmap;
    private int screenWidth, screenHeight, previewWidth, previewHeight;
    private Bitmap cachedBitmap;
    private OnBlurListener listener;

    /**
     * Sizes the preview frame to fit the area under the bars while keeping the bitmap's aspect
     * ratio. The area is the screen in px less the 50 and 160 dp of the bars. Example: a 1000x2000
     * bitmap in a 1080x1500 area gives scale 0.75 and a 750x1500 frame.
     */
    private void setupPreview() {
        // Sets sourceBitmap, which save later uses for the output size and onDetach recycles.
        sourceBitmap = loadSourceBitmap();

        int bmpWidth = sourceBitmap.getWidth();
        int bmpHeight = sourceBitmap.getHeight();

        screenWidth = DimensionUtils.getScreenWidth(getActivity());
        screenHeight = DimensionUtils.getScreenHeight(getActivity());

        previewWidth = screenWidth;
        previewHeight = screenHeight - DimensionUtils.scale(getActivity(), 50 + 160);

        float scaleFactor;
        int frameWidth, frameHeight;
        // điều chỉnh khung (frame) cho vừa ảnh
        if ((float) bmpWidth / bmpHeight <= (float) previewWidth / previewHeight) {
            // The bitmap is relatively taller than the area, so its height fills it. For example,
            // 800x1600 in 1080x1500 compares 0.5 with 0.72, giving scale 0.9375 and a 750x1500
            // frame.
            scaleFactor = (float) previewHeight / bmpHeight;
            frameHeight = previewHeight;
            frameWidth = (int) (bmpWidth * scaleFactor);
        } else {
            // The bitmap is relatively wider, so its width fills the area. For example, 2000x1000
            // in 1080x1500 gives scale 0.54 and a 1080x540 frame.
            scaleFactor = (float) previewWidth / bmpWidth;
            frameWidth = previewWidth;
            frameHeight = (int) (bmpHeight * scaleFactor);
        }

        // Starts on shape type 1, the type onBlurSelected sets for the list's first item.
        blurView.setShapeType(1);
        // The view gets the full-size bitmap and the factor from bitmap pixels to frame pixels.
        blurView.setSourceBitmap(sourceBitmap, scaleFactor);
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
        previewParams.gravity = Gravity.CENTER;
        // Gravity CENTER centres the fitted frame, leaving equal margins on the side the bitmap
        // does not fill.
        blurContainer.addView(blurView, previewParams);
    }

    private Bitmap loadSourceBitmap() {
        // The path must have been saved under "img_path" before this screen opens; when it is
        // missing, the lookup returns null.
        imageUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("img_path", null));
        metrics = new DisplayMetrics();
        // The display's width and height in pixels are passed to the loader as the target size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new BitmapLoader(getActivity()
                .getApplicationContext())
                .load(requireContext(), imageUri,
                        metrics.widthPixels,
                        metrics.heightPixels);
    }

    private void showNativeAd() {
        // nextInt(2) yields 0 or 1.
        int index = new Random().nextInt(2);
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd;
            // With fewer than three ads the first is used; with three or more, one of the first
            // two is picked at random. For example, five ads and index 1 give the second ad.
            if (AdManager.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(index);
            }
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            // A null entry hides the ad slot, just as an empty list does.
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    private void setupRecycler() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports taps back through onBlurSelected.
        adapter = new BlurAdapter(getActivity(), AppConfig.blurTypes).setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        recyclerView = getView().findViewById(R.id.blur_recycler);
        blurContainer = getView().findViewById(R.id.blur_container);
        intensitySeekBar = getView().findViewById(R.id.blur_intencity);

        getView().findViewById(R.id.btn_blur_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_blur_save).setOnClickListener(this);

        intensitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        intensitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        intensitySeekBar.setMax(MAX_INTENSITY);
        intensitySeekBar.setProgress(intensity);
        // The listener is attached after the start value is set, so setup does not trigger
        // onProgressChanged.
        intensitySeekBar.setOnSeekBarChangeListener(this);
    }

    public static BlurFragment newInstance(OnBlurListener listener) {
        BlurFragment fragment = new BlurFragment();
        fragment.listener = listener;
        // The host as target fragment: the system hands it back when it recreates this screen.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    public interface OnBlurListener {
        void onBlurApplied(Bitmap result);
    }

    /**
     * Asset views are registered on the ad view first and then filled from the ad; setNativeAd
     * comes last, so the ad is bound to views that are already filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon is made invisible rather than gone, so the layout keeps its space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The advertiser is considered only when there is no star rating; when a rating exists,
        // the advertiser view is left as it was.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    public BlurFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener set by newInstance is gone after recreation, so it is taken from the target
        // fragment. The cast fails if that fragment does not implement OnBlurListener.
        if (listener == null) listener = (OnBlurListener) getTargetFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blur, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy ");
        super.onDestroy();
        Logger.log("onDestroy ");
    }

    @Override
    public void onDetach() {
        // The view drops its reference and releases its own bitmaps before the source bitmap is
        // recycled, so it no longer holds that bitmap once it is recycled.
        if (blurView != null) {
            blurView.setSourceBitmap(null, 0);
            blurView.releaseBitmaps();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap.recycle();
        sourceBitmap = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // AppConfig.init must run before setupRecycler, which reads AppConfig.blurTypes. blurView
        // and bindViews must come before setupPreview, which adds the view to the container.
        AppConfig.init();
        blurView = new BlurShapeView(getActivity());
        bindViews();
        setupRecycler();
        setupPreview();
        showNativeAd();
    }

    @Override
    public void onBlurSelected(int index) {
        // List index 0 maps to shape type 1, matching the type set in setupPreview.
        selectedShape = index + 1;
        blurView.setShapeType(selectedShape);
        adapter.setSelected(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_blur_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.btn_blur_save:

                // The output has the source bitmap's size, not the smaller frame's, so the saved
                // result keeps the loaded resolution. For example, a 1000x2000 source gives a
                // 1000x2000 ARGB_8888 output.
                Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                blurView.drawScaled(canvas);
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "BLUR");

                if (output != sourceBitmap && output != null && !output.isRecycled()) {
                    // The result is stored in BitmapHolder even when there is no listener; in that
                    // case the screen stays open.
                    BitmapHolder.bitmap = output;
                    if (listener != null) {
                        listener.onBlurApplied(output);                          // trả bitmap ra ngoài
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the value; dragging does not blur.
        intensity = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the intensity bar is handled here. The blur is recomputed once per drag, when the
        // finger lifts, with the last recorded value.
        switch (seekBar.getId()) {
            case R.id.blur_intencity:
                blurView.applyBlur(intensity, getActivity());
                break;
        }
    }
}
