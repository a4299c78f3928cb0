/*
 * Shows the image whose URI is stored under the "img_path" preference inside a SplashShapeView,
 * fitted to the screen area left above the bottom controls, and lets the user switch shapes and
 * style modes through a horizontal SplashAdapter list. onViewCreated fixes the order: the ad slot
 * is filled first, then views are bound, the style list is built, and finally the shape view is
 * created and added to the container that bindViews found. On save, the shape view is drawn into a
 * new bitmap at the source's full pixel size. That bitmap is parked in BitmapHolder.bitmap, the
 * listener gets a bundle tagged "SPLASH", and the fragment pops itself. The source bitmap and
 * shape view are released in onDetach.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.photoblender.custom.splash.SplashShapeView;
import dallavan.com.photoblender.adapter.SplashAdapter;
import dallavan.com.photoblender.data.BitmapHolder;
import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.utils.BitmapUtils;
import dallavan.com.photoblender.utils.DimensionUtils;
import com.lib.collageview.utils.Logger;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import editor.lib.common.loader.BitmapLoader;

import java.util.Random;

public class SplashFragment extends Fragment implements SplashAdapter.StyleSelectListener, View.OnClickListener {

    private RecyclerView styleList;
    private FrameLayout container;
    private Bitmap sourceBitmap;
    private Uri imageUri;
    private DisplayMetrics metrics;
    private SplashShapeView shapeView;
    private int selectedStyle;

    private SplashAdapter styleAdapter;

    private SplashListener listener;
    private AdView adView;

    public interface SplashListener {
        void onSplashSaved(Bundle savedBundle);
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Must run after bindViews because it adds to container. Aspect-fit example: if the preview is
     * 1080x1290 (ratio about 0.837) and the image is 3000x4000 (ratio 0.75), the height branch
     * applies, giving scale 0.3225 and a 967x1290 view. The same scale is passed to the shape
     * view, so its drawing maps preview pixels to source pixels.
     */
    private void setupShapeView() {
        sourceBitmap = loadSourceBitmap();
        shapeView = new SplashShapeView(getActivity());
        int imgW = sourceBitmap.getWidth();
        int imgH = sourceBitmap.getHeight();
        float ratio = (float) imgW / (float) imgH;

        screenWidth = DimensionUtils.getScreenWidth(getActivity());
        screenHeight = DimensionUtils.getScreenHeight(getActivity());

        previewWidth = screenWidth;
        // Subtracts 50dp plus 160dp from the screen height, so the preview fits above the
        // controls.
        previewHeight = screenHeight - DimensionUtils.dpToPx(getActivity(), 50 + 160);

        float previewRatio = (float) previewWidth / previewHeight;

        int newWidth;
        int newHeight;
        float scale;

        if (ratio <= previewRatio) {
            // image height is fixed
            scale = (float) previewHeight / imgH;
            newWidth = (int) (imgW * scale);
            newHeight = previewHeight;
        } else {
            // image width is fixed
            scale = (float) previewWidth / imgW;
            newWidth = previewWidth;
            newHeight = (int) (imgH * scale);
        }

        // Shape numbers start at 1, matching the 1 + slot mapping in the selection callbacks.
        shapeView.setShape(1);
        shapeView.setBitmap(sourceBitmap, scale);

        LayoutParams layoutParams = new LayoutParams(
                newWidth, newHeight);
        layoutParams.gravity = Gravity.CENTER;
        container.addView(shapeView, layoutParams);
    }

    private int previewWidth;
    private int previewHeight;

    /**
     * The bitmap is requested at most at the display's pixel size, so sourceBitmap and the saved
     * result are bounded by what BitmapLoader returns for those limits.
     */
    private Bitmap loadSourceBitmap() {
        imageUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("img_path", null));
        metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BitmapLoader bitmapLoader = new BitmapLoader(requireActivity().getApplicationContext());
        return bitmapLoader.loadBitmap(requireContext(), imageUri, metrics.widthPixels, metrics.heightPixels);
    }

    private void loadNativeAd() {
        // Gives 0 or 1 only, so with three or more cached ads just the first two can be picked.
        int number = new Random().nextInt(2);
        UnifiedNativeAd unifiedNativeAd = null;
        // The ad view is hidden when the cache is empty or the chosen entry is null, so the layout
        // never shows an unfilled ad.
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {

            if (AdManager.getInstance().getNativeAds().size() < 3) {
                unifiedNativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                unifiedNativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(number);
            }
            UnifiedNativeAdView unifiedNativeAdView = getView().findViewById(R.id.add_view);
            if (unifiedNativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(unifiedNativeAd, unifiedNativeAdView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }

    }

    @Override
    public void onChangeClick(int oldSlot) {
        // The log prints selectedStyle, but the shape is set from oldSlot.
        Logger.log("onChangeClickListener " + selectedStyle);
        shapeView.setShape(1 + oldSlot);
    }

    @Override
    public void onStyleModeChanged(SplashShapeView.StyleMode styleMode) {
        Logger.log("StyleBtnMode " + styleMode);
        shapeView.setStyleMode(styleMode);
    }

    @Override
    public void onItemSelected(int oldSlot, int newSlot) {
        selectedStyle = newSlot + 1;
        shapeView.setShape(1 + newSlot);
        styleAdapter.notifyItemChanged(newSlot);
        styleAdapter.notifyItemChanged(oldSlot);
    }

    private void setupStyleList() {
        // A horizontal strip of style thumbnails. The adapter reports selection, change and mode
        // events back to this fragment through the listener it returns.
        LinearLayoutManager styleListManager = new LinearLayoutManager(getContext());
        styleListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(styleListManager);
        styleAdapter = new SplashAdapter(getActivity(), AppConfig.splashItems).setListener(this);
        styleList.setAdapter(styleAdapter);
    }

    private void bindViews() {
        // Every lookup here goes through getView(), so it is only valid from onViewCreated onward.
        styleList = getView().findViewById(R.id.splash_rview);
        container = getView().findViewById(R.id.splash_container);
        getView().findViewById(R.id.btn_splash_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_splash_save).setOnClickListener(this);
    }

    public SplashFragment() {
    }

    /**
     * The listener is kept in a plain field, which does not survive recreation. onCreate falls
     * back to the target fragment set below.
     */
    public static SplashFragment newInstance(SplashListener listener) {
        SplashFragment fragment = new SplashFragment();
        fragment.listener = listener;
        // The host as target fragment: the system hands it back when it recreates this screen.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNativeAd();
        bindViews();
        setupStyleList();
        setupShapeView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the field is null, so the host is taken from the target fragment. The
        // host must implement SplashListener, or the cast throws.
        if (listener == null) listener = (SplashListener) getTargetFragment();
        // Runs in onCreate, before onViewCreated builds the adapter from AppConfig.splashItems.
        AppConfig.prepareSplash();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroyView 111");
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        // After this, sourceBitmap is recycled and the shape view released, so no further drawing
        // or saving may happen. The saved result lives in BitmapHolder and is not touched here.
        shapeView.release();
        BitmapUtils.recycle(sourceBitmap);
        Logger.log("onDestroyView");
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_splash_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_splash_save:

                // The output uses the source's dimensions, not the preview size, so the saved
                // image keeps the loaded resolution.
                Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap
                        .getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                shapeView.drawTo(canvas);
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "SPLASH");
                // The result is published and the screen popped only when a listener exists.
                // Otherwise the bitmap stays in BitmapHolder and the fragment remains open.
                if (resultBitmap != sourceBitmap && null != resultBitmap && !resultBitmap.isRecycled()) {
                    BitmapHolder.bitmap = resultBitmap;
                    if (null != listener) {
                        listener.onSplashSaved(bundle);
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Each asset view is registered with the ad view before it is filled, so the ad view knows
        // which children show which assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon makes the view INVISIBLE rather than GONE, so it still takes its space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The star rating takes priority. The advertiser line is shown only when there is no
        // rating, and is hidden (but keeps its space) when that is also absent.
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


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }
}
