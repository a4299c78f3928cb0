/*
 * Previews a source bitmap in a GPU image view under one of three tools (a texture overlay, a
 * noise overlay, or a stack of colour adjustments) and passes the rendered bitmap to a listener.
 * newInstance stores the listener and bitmap. onViewCreated then runs initOverlayEditor, which
 * binds the views, picks the starting tab from the "overlay" argument and builds the first filter.
 * Tab clicks set overlayMode and rebuild through applyOverlayFilter. Thumbnail picks and the
 * overlay seek bar swap or tune a blend filter, while the adjust seek bar edits a FilterGroup in
 * place. Save renders sourceBitmap through GpuFilterHelper.applyFilter, and deliverBitmap hands
 * the result back and pops the back stack.
 */
package dallavan.com.photoblender.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.lib_filter.filter.AdjustMapper;
import dallavan.com.lib_filter.filter.callback.FilterCallback;
import dallavan.com.lib_filter.filter.gpu.BlendMode;
import dallavan.com.lib_filter.filter.gpu.FilterSource;
import dallavan.com.lib_filter.filter.gpu.GPUImageView;
import dallavan.com.lib_filter.filter.gpu.GpuFilterHelper;
import dallavan.com.lib_filter.filter.gpu.OverlayFilterSource;
import dallavan.com.lib_filter.filter.gpu.OverlayItem;
import dallavan.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.FadeFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.HueFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ToneFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.WarmthFilter;
import dallavan.com.lib_filter.filter.gpu.base.FilterGroup;
import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;
import dallavan.com.lib_filter.filter.gpu.effect.VignetteFilter;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dallavan.com.photoblender.adapter.AdjustItemAdapter.AdjustItemListener;
import dallavan.com.photoblender.adapter.OverlayThumbnailAdapter;
import dallavan.com.photoblender.utils.AppConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The fragment is its own listener for view clicks, both seek bars and thumbnail taps, so every
 * callback reads and writes the shared fields below.
 */
public class OverlayEditFragment extends BasePermissionFragment implements View.OnClickListener, AdjustItemListener,
        DiscreteSeekBar.OnProgressChangeListener,
        OverlayThumbnailAdapter.ThumbnailClickListener {
    /**
     * Position 0 of filterItems holds a null placeholder that stands for "no overlay"; index
     * checks compare against this constant or the literal 0.
     */
    public static final int NONE_INDEX = 0;
    private DiscreteSeekBar adjustSeekBar;
    /**
     * The bitmap that save filters. deliverBitmap replaces it with each delivered result.
     */
    private Bitmap sourceBitmap;
    /**
     * Keeps the bitmap given to newInstance; it is only used as the blend input for the "none"
     * choice, at intensity 0.
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap of the selected overlay item; save blends it onto sourceBitmap.
     */
    private Bitmap overlayBitmap;
    /**
     * Recreated on every texture or noise pass of applyOverlayFilter, so thumbnails come from a
     * fresh source each time the tab changes.
     */
    private OverlayFilterSource filterSource;
    private RecyclerView overlayRecycler;
    private OverlayThumbnailAdapter thumbnailAdapter;
    private TextView textureLabel, noiseLabel, adjustLabel;
    private GPUImageView gpuImageView;
    private AdView adView;
    private DiscreteSeekBar overlaySeekBar;
    private Bitmap previewBitmap;

    /**
     * Thumbnail list: null at index 0, then the source items shifted up by one, so an adapter
     * position indexes it directly.
     */
    private ArrayList<dallavan.com.lib_filter.filter.gpu.FilterItem> filterItems;
    /**
     * One of "TEXTURE", "NOISE" or "ADJUST". Any value other than the first two takes the adjust
     * branch of applyOverlayFilter.
     */
    private String overlayMode;
    /**
     * Group that the apply methods grow when the view's current group has no filter of the type
     * they need.
     */
    private FilterGroup adjustFilterGroup;
    private OverlayResultListener resultListener;
    /**
     * Last real overlay item picked. It stays null until one is picked, and picking "none" does
     * not clear it.
     */
    private OverlayItem currentFilterItem;
    private int alphaLimit = 255 - 30;
    /**
     * Intensity last given to the blend filter, in 0..1, taken from a 0..100 percent divided by
     * 100. The 0.4 default matches the 40 percent defaults below, and save reuses it.
     */
    private float opacity = 0.4f;
    /**
     * The tab ids 0, 1 and 2 are compared only against currentTab.
     */
    private final int noiseTab = 1;
    private final int adjustTab = 2;
    private final int textureTab = 0;
    private int currentTab = textureTab;
    private int lastIndex = 0;
    /**
     * The selected thumbnail and the opacity percent are kept per tab, so switching back to a tab
     * restores its choice and slider value.
     */
    private int textureIndex = 0;
    private int noiseIndex = 0;
    private int textureOpacity = 40;
    private int noiseOpacity = 40;

    // Adjust tab
    private int activeAdjust = 1; // 1-7
    /**
     * Adjust seek values on a 0..100 scale, converted to filter parameters by AdjustMapper. Five
     * start at the midpoint 50; fade and vignette start at 0.
     */
    private int brightnessValue = 50;
    private int contrastValue = 50;
    private int hueValue = 50;
    private int toneValue = 50;
    private int warmthValue = 50;
    private int fadeValue = 0;
    private int vignetteValue = 0;
    /**
     * Recoloured by refreshIconColors to mark the tool selected by activeAdjust.
     */
    private ImageView brightnessIcon;
    private ImageView contrastIcon;
    private ImageView hueIcon;
    private ImageView toneIcon;
    private ImageView warmthIcon;
    private ImageView fadeIcon;
    private ImageView vignetteIcon;
    private TextView brightnessLabel;
    private TextView contrastLabel;
    private TextView hueLabel;
    private TextView toneLabel;
    private TextView warmthLabel;
    private TextView fadeLabel;
    private TextView vignetteLabel;

    /**
     * The listener and bitmap are set as fields, not put in the bundle. args must be non-null
     * because initOverlayEditor reads it, and it may hold the "overlay" string. sourceBitmap and
     * originalBitmap start as the same object.
     */
    public static OverlayEditFragment newInstance(Bundle args, OverlayResultListener resultListener, Bitmap sourceBitmap) {
        OverlayEditFragment fragment = new OverlayEditFragment();
        fragment.resultListener = resultListener;
        fragment.sourceBitmap = sourceBitmap;
        fragment.originalBitmap = sourceBitmap;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by deliverBitmap, at most once per successful save, just before the fragment pops
     * itself.
     */
    public interface OverlayResultListener {
        void onOverlayApplied(Bitmap result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_overlay_edit, container,
                false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs here rather than in onCreate because every step below looks views up through
        // getView(), which is set only once onCreateView has returned.
        initOverlayEditor();
    }

    public void initOverlayEditor() {
        AppConfig.prepare();
        AppConfig.reset();
        // bindViews must come first, since every later step uses the view fields it fills.
        bindViews();
        showSourceImage();
        // Falls back to "TEXTURE" when the argument is absent.
        overlayMode = getArguments().getString("overlay", "TEXTURE");
        // For example, "NOISE" gives noiseTab (1), and any string other than "TEXTURE" or "NOISE"
        // gives adjustTab (2).
        currentTab = overlayMode.equals("TEXTURE") ? textureTab : overlayMode.equals("NOISE") ? noiseTab : adjustTab;
        // The texture tab always opens on the "none" thumbnail.
        textureIndex = 0;
        // The filter and thumbnails are built before updateTabState, which hides or shows the
        // overlay seek bar from the same saved indexes.
        applyOverlayFilter();
        updateTabState();
        loadNativeAd();
    }

    private void bindViews() {
        overlayRecycler = getView().findViewById(R.id.overlay_recycler);
        overlaySeekBar = getView().findViewById(R.id.overlay_seekbar);
        adjustSeekBar = getView().findViewById(R.id.adjust_seekbar);
        gpuImageView = getView().findViewById(R.id.img_overlay_gpu);
        noiseLabel = getView().findViewById(R.id.txt_noise);
        textureLabel = getView().findViewById(R.id.txt_texture);
        adjustLabel = getView().findViewById(R.id.txt_adjust);
        // Adjust item clicks
        getView().findViewById(R.id.img_adjust_1).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_2).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_3).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_4).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_5).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_6).setOnClickListener(this);
        getView().findViewById(R.id.img_adjust_7).setOnClickListener(this);
        // Adjust icons and labels
        brightnessIcon = getView().findViewById(R.id.ic_bright);
        contrastIcon = getView().findViewById(R.id.ic_contrast);
        hueIcon = getView().findViewById(R.id.ic_hue);
        toneIcon = getView().findViewById(R.id.ic_tone);
        warmthIcon = getView().findViewById(R.id.ic_warmth);
        fadeIcon = getView().findViewById(R.id.ic_fade);
        vignetteIcon = getView().findViewById(R.id.ic_vignette);
        brightnessLabel = getView().findViewById(R.id.txt_bright);
        contrastLabel = getView().findViewById(R.id.txt_contrast);
        hueLabel = getView().findViewById(R.id.txt_hue);
        toneLabel = getView().findViewById(R.id.txt_tone);
        warmthLabel = getView().findViewById(R.id.txt_warmth);
        fadeLabel = getView().findViewById(R.id.txt_fade);
        vignetteLabel = getView().findViewById(R.id.txt_vignette);
        getView().findViewById(R.id.btn_overlay_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_overlay_save).setOnClickListener(this);
        getView().findViewById(R.id.txt_texture).setOnClickListener(this);
        getView().findViewById(R.id.txt_noise).setOnClickListener(this);
        getView().findViewById(R.id.btn_adjust).setOnClickListener(this);
        // The view starts with a FilterGroup holding a neutral BrightnessFilter, because the apply
        // methods cast the view's filter to FilterGroup.
        List<GPUFilter> filters = new LinkedList<>();
        filters.add(new BrightnessFilter(0));
        adjustFilterGroup = new FilterGroup(filters);
        gpuImageView.setFilter(adjustFilterGroup);
        // The overlay bar works in percent. The starting 40 becomes intensity 0.4 when a thumbnail
        // is applied.
        overlaySeekBar.setMax(100);
        overlaySeekBar.setProgress(textureOpacity);
        // Each listener is registered after setProgress, so the starting values never reach
        // onProgressChanged.
        overlaySeekBar.setOnProgressChangeListener(this);
        // Initialize adjust seekbar
        adjustSeekBar.setMax(100);
        // Starts at the midpoint, matching the default brightness value of 50.
        adjustSeekBar.setProgress(50);
        adjustSeekBar.setOnProgressChangeListener(this);
    }

    private void showSourceImage() {
        // Called once. Later filters render on top of this image, and sourceBitmap is not reloaded
        // into the view after a save.
        gpuImageView.setImage(sourceBitmap);
    }

    /**
     * Rebuilds the thumbnails and the view's filter for overlayMode. The texture and noise
     * branches differ only in the source argument, the saved index and the opacity field. For
     * example, textureIndex 3 with textureOpacity 40 blends filterItems.get(3) (the source's item
     * 2) at 0.4.
     */
    private void applyOverlayFilter() {
        if (overlayMode.equals("TEXTURE")) {
            filterSource = new OverlayFilterSource(getActivity(), 5);
            setupThumbnails(filterSource, textureIndex);
            // Index above 0 is a real overlay and 0 is "none". A negative index matches neither
            // branch and leaves the current filter as it was.
            if (textureIndex > 0) {
                currentFilterItem = (OverlayItem) filterItems.get(textureIndex);
                overlayBitmap = currentFilterItem.getBitmap();
                gpuImageView.setFilter(GpuFilterHelper.createBlendFilter(getActivity(),
                        currentFilterItem.getBlendMode(), overlayBitmap));
                if (gpuImageView.getFilter() != null) {
                    // opacity is recomputed from this tab's own percent, so a save right after
                    // switching tabs uses that tab's value.
                    opacity = textureOpacity / 100f;
                    gpuImageView.getFilter()
                            .setIntensity(opacity);
                    gpuImageView.requestRender();
                }
            } else if (textureIndex == NONE_INDEX) {
                // None selected: apply identity overlay to reset
                OverlayItem noneOverlay = new OverlayItem();
                noneOverlay.setContext(requireContext());
                noneOverlay.setBlendMode(BlendMode.BLEND_SCREEN);
                gpuImageView.setFilter(GpuFilterHelper.createBlendFilter(getActivity(),
                        noneOverlay.getBlendMode(), originalBitmap));
                gpuImageView.getFilter()
                        .setIntensity(0f);
                gpuImageView.requestRender();
            }
        } else if (overlayMode.equals("NOISE")) {
            filterSource = new OverlayFilterSource(getActivity(), 6);
            setupThumbnails(filterSource, noiseIndex);
            if (noiseIndex > 0) {
                currentFilterItem = (OverlayItem) filterItems.get(noiseIndex);
                overlayBitmap = currentFilterItem.getBitmap();
                gpuImageView.setFilter(GpuFilterHelper.createBlendFilter(getActivity(),
                        currentFilterItem.getBlendMode(), overlayBitmap));
                if (gpuImageView.getFilter() != null) {
                    opacity = noiseOpacity / 100f;
                    gpuImageView.getFilter()
                            .setIntensity(opacity);
                    gpuImageView.requestRender();
                }
            } else if (noiseIndex == NONE_INDEX) {
                // None selected: apply identity overlay to reset
                OverlayItem noneOverlay = new OverlayItem();
                noneOverlay.setContext(requireContext());
                noneOverlay.setBlendMode(BlendMode.BLEND_SCREEN);
                gpuImageView.setFilter(GpuFilterHelper.createBlendFilter(getActivity(),
                        noneOverlay.getBlendMode(), originalBitmap));
                gpuImageView.getFilter()
                        .setIntensity(0f);
                gpuImageView.requestRender();
            }
        } else {
            // ADJUST mode: start from a neutral brightness filter group
            List<GPUFilter> filters = new LinkedList<>();

            filters.add(new BrightnessFilter(0));

            FilterGroup filterGroup = new FilterGroup(filters);

            // The new group becomes both the view's filter and adjustFilterGroup, so the apply
            // methods' lookup and add paths work on one object.
            adjustFilterGroup = filterGroup;
            gpuImageView.setFilter(filterGroup);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_texture:
                currentTab = textureTab;
                updateTabState();
                overlayMode = "TEXTURE";
                // Update seekbar to remember last texture opacity
                overlaySeekBar.setProgress(textureOpacity);
                applyOverlayFilter();
                break;
            case R.id.txt_noise:
                currentTab = noiseTab;
                updateTabState();
                overlayMode = "NOISE";
                // Update seekbar to remember last noise opacity
                overlaySeekBar.setProgress(noiseOpacity);
                applyOverlayFilter();
                break;
            case R.id.btn_adjust:
                currentTab = adjustTab;
                updateTabState();
                overlayMode = "ADJUST";
                // This installs a fresh FilterGroup before applyBrightness casts the view's filter
                // to FilterGroup.
                applyOverlayFilter();
                // Initialize to brightness on select
                activeAdjust = 1;
                // Re-selects brightness each time the tab opens, with the seek bar restored to the
                // stored value.
                configureAdjustSeekBar(100,
                        0,
                        brightnessValue);
                applyBrightness(brightnessValue);
                break;
            // Each tool case sets activeAdjust before moving the seek bar, so any progress
            // callback routes to this tool. It then re-applies the stored value. For example, with
            // contrastValue 70 the bar moves to 70 and applyContrast(70) adds a ContrastFilter if
            // the group has none.
            case R.id.img_adjust_1:
                currentTab = adjustTab;
                activeAdjust = 1;
                configureAdjustSeekBar(100, 0, brightnessValue);
                applyBrightness(brightnessValue);
                break;
            case R.id.img_adjust_2:
                currentTab = adjustTab;
                activeAdjust = 2;
                configureAdjustSeekBar(100, 0, contrastValue);
                applyContrast(contrastValue);
                break;
            case R.id.img_adjust_3:
                currentTab = adjustTab;
                activeAdjust = 3;
                configureAdjustSeekBar(100, 0, hueValue);
                applyHue(hueValue);
                break;
            case R.id.img_adjust_4:
                currentTab = adjustTab;
                activeAdjust = 4;
                configureAdjustSeekBar(100, 0, toneValue);
                applyTone(toneValue);
                break;
            case R.id.img_adjust_5:
                currentTab = adjustTab;
                activeAdjust = 5;
                // Warmth uses the same 0..100 range; the stored warmthValue starts at 50, the
                // middle, so it can be cooled or warmed.
                configureAdjustSeekBar(100, 0, warmthValue);
                applyWarmth(warmthValue);
                break;
            case R.id.img_adjust_6:
                currentTab = adjustTab;
                activeAdjust = 6;
                configureAdjustSeekBar(100, 0, fadeValue);
                applyFade(fadeValue);
                break;
            case R.id.img_adjust_7:
                currentTab = adjustTab;
                activeAdjust = 7;
                configureAdjustSeekBar(100, 0, vignetteValue);
                applyVignette(vignetteValue);
                break;
            // Leaves without calling the listener; nothing is delivered.
            case R.id.btn_overlay_exit:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_overlay_save:
                // The adjust tab saves by rendering sourceBitmap through the view's current
                // FilterGroup. The return skips refreshIconColors.
                if (currentTab == adjustTab) {
                    // Apply adjust filter group to source bitmap
                    GpuFilterHelper.applyFilter(sourceBitmap,
                            gpuImageView.getFilter(), new FilterCallback() {
                        @Override
                        public void onFiltered(Bitmap result_bm) {
                            deliverBitmap(result_bm);
                        }
                    });
                    return;
                }

                // Null means no real overlay has been picked since the fragment was created.
                if (currentFilterItem == null) {
                    // Nothing applied yet, close without changes
                    requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                }

                // currentFilterItem can still hold an earlier pick after "none" is chosen, so the
                // tab's index decides. Index 0 or -1 closes without changes.
                if ((currentTab == textureTab && (textureIndex == NONE_INDEX || textureIndex == -1))
                        || (currentTab == noiseTab && (noiseIndex == NONE_INDEX || noiseIndex == -1))) {
                    // "None" selected - close without changes
                    requireActivity().getSupportFragmentManager().popBackStack();
                    return;
                }
                // A new blend filter is built rather than reusing the view's. Its intensity is the
                // last opacity set by the slider, a tab switch or applyOverlayFilter.
                GPUFilter gpuFilter = GpuFilterHelper.createBlendFilter(getActivity(),
                        currentFilterItem.getBlendMode(), overlayBitmap);
                gpuFilter.setIntensity(opacity);
                GpuFilterHelper.applyFilter(sourceBitmap,
                        gpuFilter,
                        new FilterCallback() {
                            @Override
                            public void onFiltered(Bitmap result_bm) {
                                deliverBitmap(result_bm);
                            }
                        });
                // break, not return, so refreshIconColors runs after this path.
                break;
        }
        // Ensure icon colors reflect current active tools only
        refreshIconColors();
    }

    /**
     * Paints all seven adjust icons and labels white, then the one chosen by activeAdjust blue. A
     * value outside 1..7 leaves all seven white.
     */
    private void refreshIconColors() {
        // Default all icons to white
        int whiteColor = ContextCompat.getColor(requireContext(), R.color.white);
        brightnessLabel.setTextColor(whiteColor);
        contrastLabel.setTextColor(whiteColor);
        warmthLabel.setTextColor(whiteColor);
        fadeLabel.setTextColor(whiteColor);
        vignetteLabel.setTextColor(whiteColor);
        hueLabel.setTextColor(whiteColor);
        toneLabel.setTextColor(whiteColor);

        brightnessIcon.setColorFilter(whiteColor);
        contrastIcon.setColorFilter(whiteColor);
        warmthIcon.setColorFilter(whiteColor);
        fadeIcon.setColorFilter(whiteColor);
        vignetteIcon.setColorFilter(whiteColor);
        hueIcon.setColorFilter(whiteColor);
        toneIcon.setColorFilter(whiteColor);

        // Then color only the active one with blue
        int blueColor = ContextCompat.getColor(requireContext(), R.color.color_blue);

        // 1 brightness, 2 contrast, 3 hue, 4 tone, 5 warmth, 6 fade, 7 vignette, the same mapping
        // as onClick and applyAdjustValue.
        switch (activeAdjust) {
            case 1:
                brightnessLabel.setTextColor(blueColor);
                brightnessIcon.setColorFilter(blueColor);
                break;
            case 2:
                contrastLabel.setTextColor(blueColor);
                contrastIcon.setColorFilter(blueColor);
                break;
            case 3:
                hueLabel.setTextColor(blueColor);
                hueIcon.setColorFilter(blueColor);
                break;
            case 4:
                toneLabel.setTextColor(blueColor);
                toneIcon.setColorFilter(blueColor);
                break;
            case 5:
                warmthLabel.setTextColor(blueColor);
                warmthIcon.setColorFilter(blueColor);
                break;
            case 6:
                fadeLabel.setTextColor(blueColor);
                fadeIcon.setColorFilter(blueColor);
                break;
            case 7:
                vignetteLabel.setTextColor(blueColor);
                vignetteIcon.setColorFilter(blueColor);
                break;
        }
    }

    /**
     * Highlights the current tab's label and underline, dims the other two, and picks which menu
     * is shown.
     */
    private void updateTabState() {
        if (currentTab == textureTab) {
            textureLabel.setTextColor(getContext().getResources().getColor(android.R.color.white));
            noiseLabel.setTextColor(getContext().getResources().getColor(R.color.white_50));
            adjustLabel.setTextColor(getContext().getResources().getColor(R.color.white_50));
            getView().findViewById(R.id.line_noise).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.VISIBLE);
            // The opacity bar only shows when a real overlay is selected. For example,
            // textureIndex 0 ("none") hides it.
            if (textureIndex <= 0) overlaySeekBar.setVisibility(View.INVISIBLE);
            else overlaySeekBar.setVisibility(View.VISIBLE);
            // Show menu_overlay, hide menu_adjust
            View v = getView().findViewById(R.id.menu_overlay);
            v.setVisibility(View.VISIBLE);
            View a = getView().findViewById(R.id.menu_adjust);
            a.setVisibility(View.GONE);
        } else if (currentTab == noiseTab) {
            noiseLabel.setTextColor(getContext().getResources().getColor(android.R.color.white));
            textureLabel.setTextColor(getContext().getResources().getColor(R.color.white_50));
            adjustLabel.setTextColor(getContext().getResources().getColor(R.color.white_50));
            getView().findViewById(R.id.line_noise).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.INVISIBLE);
            if (noiseIndex <= 0) overlaySeekBar.setVisibility(View.INVISIBLE);
            else overlaySeekBar.setVisibility(View.VISIBLE);
            // Show menu_overlay, hide menu_adjust
            View v = getView().findViewById(R.id.menu_overlay);
            v.setVisibility(View.VISIBLE);
            View a = getView().findViewById(R.id.menu_adjust);
            a.setVisibility(View.GONE);
        } else {
            adjustLabel.setTextColor(getContext().getResources().getColor(android.R.color.white));
            textureLabel.setTextColor(getContext().getResources().getColor(R.color.white_50));
            noiseLabel.setTextColor(getContext().getResources().getColor(R.color.white_50));
            getView().findViewById(R.id.line_noise).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.line_adjust).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.line_texture).setVisibility(View.INVISIBLE);
            if (noiseIndex <= 0) overlaySeekBar.setVisibility(View.INVISIBLE);
            else overlaySeekBar.setVisibility(View.VISIBLE);
            // Show menu_adjust, hide menu_overlay
            View v = getView().findViewById(R.id.menu_overlay);
            v.setVisibility(View.GONE);
            View a = getView().findViewById(R.id.menu_adjust);
            a.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Max is set before progress so the new value is not limited by the previous range.
     */
    private void configureAdjustSeekBar(int max, int min, int value) {
        // min is not applied to the seek bar
        adjustSeekBar.setMax(max);
        adjustSeekBar.setProgress(value);
    }

    /**
     * Routes adjust seek progress to the active tool. The filter is updated first and then the
     * value is stored for the next time that tool is picked. For example, which 5 with value 80
     * calls applyWarmth(80) and stores warmthValue 80. Other values of which do nothing.
     */
    private void applyAdjustValue(int which, int value) {
        switch (which) {
            case 1:
                applyBrightness(value);
                brightnessValue = value;
                break;
            case 2:
                applyContrast(value);
                contrastValue = value;
                break;
            case 3:
                applyHue(value);
                hueValue = value;
                break;
            case 4:
                applyTone(value);
                toneValue = value;
                break;
            case 5:
                applyWarmth(value);
                warmthValue = value;
                break;
            case 6:
                applyFade(value);
                fadeValue = value;
                break;
            case 7:
                applyVignette(value);
                vignetteValue = value;
                break;
        }
    }

    /**
     * Converts seek progress through AdjustMapper, then sets every BrightnessFilter found in the
     * view's current group. If none exists, a new one is added to adjustFilterGroup. The cast
     * needs the view to hold a FilterGroup, which holds after bindViews or the adjust branch of
     * applyOverlayFilter.
     */
    private void applyBrightness(int seek) {
        float v = AdjustMapper.toBrightness(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof BrightnessFilter) {
                ((BrightnessFilter) f).setBrightness(v);
                updated = true;
            }
        }
        if (!updated) {
            adjustFilterGroup.addFilter(new BrightnessFilter(v));
            // Setting the filter again gives the grown group back to the view.
            gpuImageView.setFilter(adjustFilterGroup);
        }
        // Redraws whether an existing filter changed or a new one was added.
        gpuImageView.requestRender();
    }

    /**
     * Same update-or-add pattern as applyBrightness, matched on ContrastFilter.
     */
    private void applyContrast(int seek) {
        float v = AdjustMapper.toContrast(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof ContrastFilter) {
                ((ContrastFilter) f).setContrast(v);
                updated = true;
            }
        }
        if (!updated) {
            adjustFilterGroup.addFilter(new ContrastFilter(v));
            gpuImageView.setFilter(adjustFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same update-or-add pattern, matched on ToneFilter.
     */
    private void applyTone(int seek) {
        float v = AdjustMapper.toTone(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof ToneFilter) {
                ((ToneFilter) f).setTone(v);
                updated = true;
            }
        }
        if (!updated) {
            adjustFilterGroup.addFilter(new ToneFilter(v));
            gpuImageView.setFilter(adjustFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same update-or-add pattern, matched on FadeFilter. Only the fade argument follows the seek
     * bar; the second constructor argument is fixed.
     */
    private void applyFade(int seek) {
        float v = AdjustMapper.toFade(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof FadeFilter) {
                ((FadeFilter) f).setFade(v);
                updated = true;
            }
        }
        if (!updated) {
            adjustFilterGroup.addFilter(new FadeFilter(v, 1f));
            gpuImageView.setFilter(adjustFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same update-or-add pattern, matched on WarmthFilter. Only the first constructor argument
     * follows the seek bar.
     */
    private void applyWarmth(int seek) {
        float v = AdjustMapper.toWarmth(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof WarmthFilter) {
                ((WarmthFilter) f).setWarmth(v);
                updated = true;
            }
        }
        if (!updated) {
            adjustFilterGroup.addFilter(new WarmthFilter(v, 1f, 1f));
            gpuImageView.setFilter(adjustFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same update-or-add pattern, matched on HueFilter.
     */
    private void applyHue(int seek) {
        float v = AdjustMapper.toHue(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof HueFilter) {
                ((HueFilter) f).setHue(v);
                updated = true;
            }
        }
        if (!updated) {
            adjustFilterGroup.addFilter(new HueFilter(v));
            gpuImageView.setFilter(adjustFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Same update-or-add pattern, matched on VignetteFilter.
     */
    private void applyVignette(int seek) {
        float v = AdjustMapper.toVignette(seek);
        boolean updated = false;
        for (GPUFilter f : ((FilterGroup) gpuImageView.getFilter()).getFilters()) {
            if (f instanceof VignetteFilter) {
                ((VignetteFilter) f).setStrength(v);
                updated = true;
            }
        }
        if (!updated) {
            // The constructor used here takes no value, so the strength is set before the filter
            // joins the group.
            VignetteFilter vf = new VignetteFilter();
            vf.setStrength(v);
            adjustFilterGroup.addFilter(vf);
            gpuImageView.setFilter(adjustFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * Builds filterItems with a null "none" entry first. For example, a source count of 4 gives
     * [null, item0, item1, item2, item3]. Items come from the filterSource field, which
     * applyOverlayFilter sets to the same object it passes in. A new horizontal adapter is created
     * each time, marking currentIndex and calling back to onThumbnailSelected.
     */
    private void setupThumbnails(FilterSource filterSource, final int currentIndex) {
        int itemCount = filterSource.getCount() + 1; // +1 for none item
        filterItems = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            if (i == 0) {
                filterItems.add(null);
            } else {
                filterItems.add(this.filterSource.getItem(i - 1));
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayRecycler.setLayoutManager(layoutManager);
        thumbnailAdapter = new OverlayThumbnailAdapter(requireContext(), filterItems, currentIndex).setListener(this);
        overlayRecycler.setAdapter(thumbnailAdapter);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The two bars are told apart by view id.
        if (seekBar.getId() == R.id.overlay_seekbar) {
            // Any tab other than texture stores into noiseOpacity.
            if (currentTab == textureTab) {
                textureOpacity = progress;
            } else {
                noiseOpacity = progress;
            }
            if (gpuImageView.getFilter() != null) {
                // For example, progress 65 becomes intensity 0.65. The value stays in opacity so
                // save can reuse it.
                opacity = progress / 100f;
                gpuImageView.getFilter()
                        .setIntensity(opacity);
                gpuImageView.requestRender();
            }
        } else if (seekBar.getId() == R.id.adjust_seekbar) {
            // Progress goes to whichever tool activeAdjust names.
            applyAdjustValue(activeAdjust, progress);
        }
    }

    /**
     * Takes an ad from the shared AdManager list. With fewer than 3 ads it uses the first;
     * otherwise a random index 0 or 1. For example, size 4 with nextInt(2) giving 1 selects the
     * second ad. The container is hidden when the list is empty or the chosen entry is null.
     */
    private void loadNativeAd() {
        int adIndex = new Random().nextInt(2);
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd;
            if (AdManager.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(adIndex);
            }
            // The add_view element must be a UnifiedNativeAdView for this assignment to work.
            UnifiedNativeAdView nativeAdView = getView().findViewById(R.id.add_view);
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAd, nativeAdView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Registers each asset view with the ad view before filling it. A missing icon uses INVISIBLE,
     * so its space is kept.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Only one of star rating and advertiser is shown. The advertiser line is used only when
        // there is no rating and an advertiser name exists.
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
        // Attaches the ad after all asset views are registered and filled, as the Mobile Ads
        // native API expects.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Empty bodies here and below are required by the seek bar listener interface; only progress
     * changes matter.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onThumbnailSelected(int layerPosition, final int index) {
        // The opacity bar is hidden for "none", since it has no visible effect there.
        if (index == 0) {
            overlaySeekBar.setVisibility(View.INVISIBLE);
        } else {
            overlaySeekBar.setVisibility(View.VISIBLE);
        }

        lastIndex = index;

        if (currentTab == noiseTab) {
            noiseIndex = index;
        } else if (currentTab == textureTab) {
            textureIndex = index;
        }
        if (index != 0) {
            // Only indexes above 0 are cast, so the null placeholder is never read as an
            // OverlayItem.
            currentFilterItem = (OverlayItem) filterItems.get(index);
            overlayBitmap = currentFilterItem.getBitmap();
            gpuImageView.setFilter(GpuFilterHelper
                    .createBlendFilter(getActivity(), currentFilterItem.getBlendMode(),
                            overlayBitmap));
            gpuImageView
                    .getFilter().setIntensity(opacity);
            gpuImageView.requestRender();
        } else {
            // "None" selected — apply identity overlay to strip any effect
            OverlayItem noneOverlay = new OverlayItem();
            noneOverlay.setContext(requireContext());
            noneOverlay.setBlendMode(BlendMode.BLEND_SCREEN);
            gpuImageView.setFilter(GpuFilterHelper
                    .createBlendFilter(getActivity(), noneOverlay.getBlendMode(),
                            originalBitmap));
            gpuImageView
                    .getFilter().setIntensity(0f);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onPermissionGranted() {

    }

    /**
     * Ignores a result that is null, recycled, or the same object as sourceBitmap; in those cases
     * the listener is not called and the fragment stays open. Without a listener nothing happens
     * either. Otherwise the result becomes the new sourceBitmap before the listener runs and the
     * fragment pops.
     */
    private void deliverBitmap(Bitmap bitmap) {
        if (bitmap == sourceBitmap || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (resultListener != null) {
            sourceBitmap = bitmap;
            resultListener.onOverlayApplied(bitmap);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
