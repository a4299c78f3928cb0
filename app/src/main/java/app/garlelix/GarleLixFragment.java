/*
 * Builds a freestyle collage screen from photo URIs. A background task decodes the photos, then
 * hands them to the FreeView canvas. Toolbar buttons open slide-up menus for backgrounds, layouts,
 * frames, blur and stickers in the bottom bar, or change the aspect ratio, shuffle the
 * arrangement, filter, save or exit. Each menu hides the top bar and goes on the child back stack.
 * Preview callbacks change the canvas at once, while confirm or cancel callbacks store or restore
 * the "confirmed" fields and pop the menu. The aspect ratio, the measured view size and the chosen
 * background, border and blur state are fields that every redraw reads.
 */
package app.garlelix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.customview.border.BorderItem;
import dallavan.com.lib_scrapbook.customview.border.BorderLoader;
import dallavan.com.photoblender.ui.dialog.LoadingDialog;
import dallavan.com.lib_scrapbook.customview.layout.BackgroundLoader;
import dallavan.com.lib_scrapbook.customview.layout.BackgroundRes;
import dallavan.com.lib_scrapbook.customview.layout.BitmapUtil;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.lib_scrapbook.customview.layout.IgnoreRecycleImageView;
import dallavan.com.lib_scrapbook.customview.layout.StickerBorderRes;
import dallavan.com.lib_scrapbook.customview.layout.StickerRes;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.app.editor.photoeditor.R;
import editor.lib.common.ResourceMap;
import editor.lib.common.blur.BlurUtils;
import app.collage.freestyle.listener.BorderListener;
import app.collage.freestyle.listener.FilterListener;
import app.collage.freestyle.listener.LayoutListener;
import app.collage.freestyle.listener.StickerListener;
import app.collage.freestyle.listener.SwatchListener;
import editor.lib.common.dialog.exit.ExitDialog;
import editor.lib.common.loader.BitmapLoader;
import app.collage.freestyle.util.ImageUtils;
import app.collage.freestyle.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the listener for every menu and dialog it opens, so each menu reports back through these
 * callbacks and never touches the canvas itself.
 */
public class GarleLixFragment extends BaseFragment
        implements PatternMenu.PatternMenuListener,
        BackgroundMenu.BackgroundMenuListener,
        FrameMenu.FrameMenuListener,
        FilterListener.Callback,
        SwatchListener.Callback,
        LayoutListener.Callback,
        BorderListener.Callback,
        BlurMenu.BlurMenuListener,
        ExitDialog.ExitListener,
        FilterFragment.OnFilterListener,
        FreeView.OnDeleteItemListener,
        StickerMenu.StickerMenuListener,
        StickerListener.Callback {
    protected final int maxPercent = 100;
    //Resource
    protected List<String> stringList;
    private List<String> bgList;
    private List<String> stickerList;
    private List<String> layoutList;
    private List<String> borderList;
    /**
     * Decoded photos in URI order. URIs that fail to decode are skipped, so this list can be
     * shorter than imageUris.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<Uri> imageUris = new ArrayList<>();
    private Handler mainHandler = new Handler();
    /**
     * Is 0 when the ratio is 1:1 and 1 for the taller ratio, and is passed to FreeView when
     * drawing layouts. The blur drawing calls pass a fixed 2 instead.
     */
    private int ratioIndex;
    //Background
    private final int requestCodePickImage = 1889;
    /**
     * A background image picked from the gallery. While it is non-null it replaces the first photo
     * as the source for the blurred background.
     */
    private Bitmap pickedBitmap;
    /**
     * The picked image as it was when blur was last confirmed, restored if the blur picker is
     * cancelled.
     */
    private Bitmap previousPickedBitmap;
    /**
     * True while the canvas background is the blurred image rather than a layout or plain white.
     */
    private Boolean blurBackground = false;
    private Bitmap baseBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Blur fraction used only by refreshBackground; the blur menu uses blurPercent instead.
     */
    private Float defaultBlur = 0.2f;

    private DisplayMetrics displayMetrics;
    private final int maxBitmapSize = 960;
    //Border
    private StickerBorderRes stickerBorderRes;
    private ArrayList<Integer> integerList = new ArrayList<>();
    /**
     * Last arrangement chosen through the layout menu or the random button. It stays -1 until one
     * is chosen.
     */
    private int composeIndex = -1;
    //Layout
    private ConstraintLayout.LayoutParams contentLayoutParams;
    /**
     * Height left for the canvas after the top bar, bottom bar and, when shown, the ad view. It is
     * measured once after layout in initViews.
     */
    private int availableHeight;
    private int screenWidth;
    /**
     * Set by checkMemoryClass. getSizeForIndex uses it to pick larger sizes.
     */
    private boolean highMemory = false;
    private float ratio;
    //View
    private FreeView freeView;
    private RelativeLayout topBar;
    private TextView saveText;
    private ImageView exitImage;
    private ImageView ratioImage;
    private ImageView randomImage;
    private FrameLayout containerLayout;
    private SaveCallback saveCallback;
    private UnifiedNativeAd nativeAd;
    private IgnoreRecycleImageView ignoreRecycleImageView;
    private RelativeLayout loadingContainer;
    /**
     * Current pixel size of the canvas. Every layoutItems and drawBackground call uses it, so it
     * must be updated whenever the layout params change.
     */
    private int viewWidth, viewHeight;
    private Handler handler;
    private BackgroundRes currentLayout;
    private BorderLoader borderLoader;
    private BorderItem borderItem;
    /**
     * The preview fields track what a menu is showing, and the confirmed fields track what was
     * accepted. Cancel paths reapply the confirmed value.
     */
    private int previewBackgroundIndex;
    private int confirmedBackgroundIndex;
    private int previewBorderIndex;
    private int confirmedBorderIndex;
    /**
     * Percent 0–100 shown by the blur menu. It becomes a 0–1 fraction before blurring, so 30 gives
     * 0.3.
     */
    private int blurPercent = 30;
    private int confirmedBlurPercent = 30;
    /**
     * Records whether blur was active when the background menu opened, so cancel can bring the
     * blur back.
     */
    private boolean blurBeforeBackgroundMenu;

    /**
     * Stores the callback, URIs and ad straight into fields rather than the arguments bundle. Only
     * the bundle goes through setArguments.
     */
    public static GarleLixFragment newInstance(Bundle bundle, ArrayList<Uri> uri, SaveCallback saveCallback, UnifiedNativeAd nativeAd) {

        GarleLixFragment garleLixFragment = new GarleLixFragment();
        garleLixFragment.saveCallback = saveCallback;
        garleLixFragment.imageUris = uri;
        garleLixFragment.setArguments(bundle);
        garleLixFragment.nativeAd = nativeAd;
        return garleLixFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets to 1:1 to match the square sizing that initViews applies.
        ratioIndex = 0;
        checkMemoryClass();
        // Decoding happens off the main thread. The loading overlay it shows must already be found
        // by initViews.
        new LoadTask().execute();
        setupAd();
    }

    /**
     * Runs on the main thread after decoding. It does nothing when no photo decoded, leaving the
     * canvas empty. Compose index 0 is the starting arrangement, and layoutItems uses the view
     * size measured in initViews.
     */
    private void setupFreeView() {
        if (bitmaps.size() > 0) {
            freeView.bitmapCount = bitmaps.size();
            freeView.setBitmapList(bitmaps);
            freeView.setStickerBorderRes(stickerBorderRes);
            freeView.resetItems();
            freeView.setComposeIndex(0);
            freeView.layoutItems(viewWidth, viewHeight);
            freeView.invalidate();
        }
    }

    /**
     * Opens the background picker. Entry 0 is an empty string for the plain white choice, and
     * entries 1–9 are thumbnails read from the fifth element of each "bg_N" resource list.
     */
    private void showBackgroundMenu() {
        List<String> backgrounds = new ArrayList<>();
        backgrounds.add("");
        for (int i = 1; i <= 9; i++) {
            bgList = ResourceMap.get("bg_" + i);
            // Index 4 of each background resource list holds its thumbnail name.
            String thumbnailFileName = bgList.get(4);
            backgrounds.add(thumbnailFileName);
        }
        // Shown backgrounds are reset to the confirmed one before the menu opens, so an earlier
        // unconfirmed preview does not carry over. A confirmed blur stays, and cancel brings it
        // back after any preview.
        previewBackgroundIndex = confirmedBackgroundIndex;
        blurBeforeBackgroundMenu = blurBackground;
        if (!blurBackground) {
            applyBackground(confirmedBackgroundIndex);
        }
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, PatternMenu.newInstance(null, backgrounds, confirmedBackgroundIndex, this, this))
                .addToBackStack("")
                .commit();


    }

    /**
     * Shows the blurred background at the current percent before opening the menu. blurBackground
     * is set only on confirm, so the blur stays a preview until then.
     */
    private void showBlurMenu() {
        applyBackgroundBlur(blurPercent / 100f);
        // A null layout with index 2 draws the blur alone, with no layout overlay on top.
        freeView.drawBackground(null, viewWidth, viewHeight, 2);
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, BlurMenu.newInstance(null, this, baseBitmap, confirmedBlurPercent))
                .addToBackStack("")
                .commit();


    }

    /**
     * Starts the preview from the confirmed frame so that cancel and confirm both begin from a
     * known state. Entry 0 stands for no frame, and entries 1–9 use element 1 of each "border_N"
     * list as the thumbnail.
     */
    private void showFrameMenu() {
        previewBorderIndex = confirmedBorderIndex;
        List<String> patterns = new ArrayList<>();
        patterns.add("");
        for (int i = 1; i <= 9; i++) {
            borderList = ResourceMap.get("border_" + i);
            String thumbnailFileName = borderList.get(1);
            patterns.add(thumbnailFileName);
        }
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, FrameMenu.newInstance(null, this, this, patterns, confirmedBorderIndex))
                .addToBackStack("")
                .commit();


    }

    private void showLayoutMenu() {
        // The layout list depends on how many items FreeView holds, for example "layout_3" for
        // three items.
        loadLayoutList(freeView.getCountBitmapFromList());
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, BackgroundMenu.newInstance(null, this, this, layoutList))
                .addToBackStack("")
                .commit();

    }

    /**
     * Lists 13 sticker categories, each shown by the first entry of its "sticker" + N resource
     * list.
     */
    private void showStickerMenu() {
        List<String> categories = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            stickerList = ResourceMap.get("sticker" + i);
            String thumbnailFileName = stickerList.get(0);
            categories.add(thumbnailFileName);
        }

        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                .add(R.id.bottombar_free, StickerMenu.newInstance(null, categories, this, this))
                .addToBackStack(StickerMenu.class.getSimpleName())
                .commit();


    }

    /**
     * The new index is set before resetItems and layoutItems so that the items are placed for the
     * new arrangement.
     */
    private void setComposeIndexAndRedraw(int index) {
        freeView.setComposeIndex(index);
        freeView.resetItems();
        freeView.layoutItems(viewWidth, viewHeight);
        freeView.invalidate();
    }

    /**
     * Blocks touches on the whole window while the canvas is rearranged on the main thread.
     */
    private void setComposeIndexWithProgress(int index) {
        final ProgressDialog dialog = LoadingDialog.create(getActivity());
        dialog.show();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The rearrangement runs 200 ms later, which gives the dialog a chance to draw first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setComposeIndexAndRedraw(index);
                // The dialog is dismissed and touches restored 100 ms after the redraw. Both steps
                // run even if the redraw was quick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 200);


    }

    /**
     * Redraws the background after a size change: the blur at the default 0.2 fraction, or the
     * current layout. It draws nothing new when neither is set.
     */
    private void refreshBackground() {
        if (blurBackground) {
            applyBackgroundBlur(defaultBlur);
        } else if (currentLayout != null) {
            refreshLayout();
        }

    }

    /**
     * Requires currentLayout to be non-null. Both checked cases draw the layout at the current
     * view size and ratio index.
     */
    private void refreshLayout() {
        freeView.setBackgroundRes(currentLayout, ratioIndex);
        if ((currentLayout.getImagePath() != null && !"".equals(currentLayout.getImagePath())) || (currentLayout.getOverlayPath() != null && !"".equals(currentLayout.getOverlayPath()))) {
            freeView.drawBackground(currentLayout, viewWidth, viewHeight, ratioIndex);
        } else {
            freeView.drawBackground(currentLayout, viewWidth, viewHeight, ratioIndex);
        }
    }

    /**
     * Resizes the canvas to the ratio, given as height divided by width, inside the space left
     * between the bars. Take a width of 1080 and ratio 1.25: a height of 1350 fits when
     * availableHeight is 1500. With availableHeight 1200 the height wins instead, giving a width
     * of (int)(1200 / 1.25 + 0.5) = 960.
     */
    private void setRatio(float ratio) {
        handler = new Handler();
        this.ratio = ratio;
        if (this.ratio == 1f) {
            ratioIndex = 0;
        } else {
            ratioIndex = 1;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
        if (availableHeight > (int) (screenWidth * this.ratio + 0.5f)) {
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth * this.ratio + 0.5f);
        } else {
            layoutParams.width = (int) (availableHeight / this.ratio + 0.5f);
            layoutParams.height = availableHeight;
        }
        viewWidth = layoutParams.width;
        viewHeight = layoutParams.height;

        freeView.setLayoutParams(layoutParams);
        refreshBackground();

        // The border item is applied 5 ms later, after the new layout params have been posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freeView.setBorderItem(borderItem);
            }
        }, 5);
    }

    /**
     * A memory class of 32 MB or less counts as low memory.
     */
    private void checkMemoryClass() {
        if (((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() <= 32) {
            highMemory = false;
        } else {
            highMemory = true;
        }
    }

    /**
     * Wires every toolbar button to onClick and finds the views that the later methods use. It
     * then sizes the canvas to a square once the container has its real height.
     */
    @Override
    protected void initViews() {
        findView(R.id.free_btn_bg).setOnClickListener(this);
        findView(R.id.free_btn_layout).setOnClickListener(this);
        findView(R.id.btn_frame).setOnClickListener(this);
        findView(R.id.btn_blur).setOnClickListener(this);
        findView(R.id.btn_sticker).setOnClickListener(this);
        findView(R.id.btn_scale).setOnClickListener(this);
        findView(R.id.btn_free_filter).setOnClickListener(this);
        loadingContainer = (RelativeLayout) findView(R.id.free_container_loading);
        exitImage = (ImageView) findView(R.id.free_exit);
        saveText = (TextView) findView(R.id.free_save);
        randomImage = (ImageView) findView(R.id.img_random);
        freeView = (FreeView) findView(R.id.free_view);
        containerLayout = (FrameLayout) findView(R.id.container_free);
        ratioImage = (ImageView) findView(R.id.img_free_scale);
        exitImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
        randomImage.setOnClickListener(this);
        topBar = (RelativeLayout) findView(R.id.topbar);

        ConstraintLayout container = (ConstraintLayout) findView(R.id.content_main_free);
        ratioImage.setImageResource(R.drawable.ic_ratio_45);
        // Heights are zero until the first layout pass, so measuring is posted to run after it.
        container.post(new Runnable() {
            @Override
            public void run() {
                contentLayoutParams = (ConstraintLayout.LayoutParams) containerLayout.getLayoutParams();
                // The ad view takes space only when an ad was passed in. For example, a height of
                // 2000 minus a top bar of 150, an ad of 200 and a bottom bar of 300 leaves 1350.
                if (nativeAd != null) {
                    availableHeight = findView(R.id.content_main_free).getHeight() - topBar.getHeight() - findView(R.id.add_view).getHeight() - findView(R.id.bottombar_free).getHeight();
                } else {
                    availableHeight = findView(R.id.content_main_free).getHeight() - topBar.getHeight() - findView(R.id.bottombar_free).getHeight();
                }
                screenWidth = ViewUtils.getScreenWidth(requireActivity());
                // The canvas is a screen-width square when that fits, and otherwise a square as
                // tall as the space left. Both branches set ratio to 1 to match ratioIndex 0.
                if (availableHeight > (int) (screenWidth + 0.5f)) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = (int) (screenWidth + 0.5f);
                    ratio = 1;
                    viewWidth = layoutParams.width;
                    viewHeight = layoutParams.height;
                } else {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freeView.getLayoutParams();
                    layoutParams.width = (int) (availableHeight + 0.5f);
                    layoutParams.height = availableHeight;
                    ratio = 1;
                    viewWidth = layoutParams.width;
                    viewHeight = layoutParams.height;
                }
                // The params were changed in place, which alone does not measure the view again.
                freeView.requestLayout();
            }
        });

        freeView.setOnDeleteItemListener(this);

    }

    /**
     * Closes the open bottom menu by popping the child back stack, then slides the top bar back
     * in.
     */
    private void showTopBar() {
        getChildFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == requestCodePickImage) {
            if (data.getData() == null) {
                return;
            } else {
                displayMetrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The decode is bounded by the display size, then shrunk again to 400×400 when
                // blurred.
                pickedBitmap = new BitmapLoader(getActivity()).loadBitmap(requireContext(), data.getData(), displayMetrics.widthPixels, displayMetrics.heightPixels);
                if (pickedBitmap == null) {
                    return;
                }
                // The new image is shown at once at the current percent, but it is not confirmed.
                // onPickerCancelled restores previousPickedBitmap.
                applyBackgroundBlur(blurPercent / 100f);

                // The open blur menu gets the new image as its preview, and nothing is done when
                // another menu is open.
                Fragment blurFragment = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
                if (blurFragment instanceof BlurMenu) {
                    ((BlurMenu) blurFragment).setPreviewBitmap(pickedBitmap);
                }
            }
        }
    }

    /**
     * Runs on the AsyncTask's background thread. Each photo is decoded within the screen width by
     * 1.2 times that width, so a 1080-pixel screen gives 1080 × 1296.
     */
    private void loadBitmaps() {
        for (int i = 0; i < imageUris.size(); i++) {
            Bitmap bitmap = new BitmapLoader(requireContext()).loadBitmap(requireContext(), imageUris.get(i), ViewUtils.getScreenWidth(requireContext()), (int) (ViewUtils.getScreenWidth(requireContext()) * 1.2f));
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
    }

    private void resetTopBar() {
        getChildFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows and fills the ad view only when an ad was passed to newInstance. Otherwise the view is
     * removed from the layout, which matches the height sum in initViews.
     */
    private void setupAd() {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) findView(R.id.add_view);
        if (nativeAd != null) {
            findView(R.id.add_view).setVisibility(View.VISIBLE);
            populateAdView(nativeAd, adView);
        } else {
            findView(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Sets 50 dp top and bottom margins for arrangement 0 and a 120 dp bottom margin for any
     * other. It does nothing before the container view is found.
     */
    private void updateContainerMargins(int composeIndex) {
        if (containerLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            if (composeIndex == 0) {
                params.setMargins(0, ViewUtils.dpToPx(requireActivity(), 50f),
                        0, ViewUtils.dpToPx(requireActivity(), 50f));
            } else {
                params.setMargins(0, ViewUtils.dpToPx(requireActivity(), 50f),
                        0, ViewUtils.dpToPx(requireActivity(), 120f));
            }
            containerLayout.setLayoutParams(params);
        }
    }

    /**
     * Opens a chooser for any openable image. The result comes back to onActivityResult under
     * requestCodePickImage.
     */
    private void pickImage() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.select_picture));

        startActivityForResult(chooserIntent, requestCodePickImage);


    }

    @Override
    public void onCancel() {
        getActivity().finish();
    }

    @Override
    public void onPickImageRequested() {
        pickImage();
    }

    @Override
    public void onComposeIndexSelected(int position) {
        composeIndex = position;
        setComposeIndexWithProgress(position);
    }

    @Override
    public void onBackgroundConfirmed() {
        confirmedBackgroundIndex = previewBackgroundIndex;
        showTopBar();
    }

    @Override
    public void onBorderConfirmed() {
        confirmedBorderIndex = previewBorderIndex;
        showTopBar();
    }

    @Override
    public void onPanelDismissed() {
        showTopBar();
    }

    @Override
    public void onBackgroundPreview(int position) {
        previewBackgroundIndex = position;
        applyBackground(position);
    }

    @Override
    public void onBorderPreview(int position) {
        previewBorderIndex = position;
        applyBorder(position);
    }

    @Override
    public void onStickerSelected(String path) {
        Bitmap bitmap = ImageUtils.getBitmapFromAsset(getResources(), path);
        freeView.addSticker(bitmap);
    }

    @Override
    public void onMenuClosed() {
        showTopBar();
    }

    @Override
    public void onItemDeleted() {
        Fragment backgroundMenu = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
        if (backgroundMenu instanceof BackgroundMenu) {
            resetTopBar();
        }
    }

    @Override
    public void onBackgroundCancelled() {
        // Closes the menu first, then undoes any previews. If blur was on before, the blur is
        // redrawn; otherwise the confirmed background is applied, with entry 0 meaning plain
        // white.
        showTopBar();
        if (blurBeforeBackgroundMenu) {
            // Shown again as showBlurMenu shows it: the blur alone, with no layout overlay.
            blurBackground = true;
            applyBackgroundBlur(blurPercent / 100f);
            freeView.drawBackground(null, viewWidth, viewHeight, 2);
        } else {
            applyBackground(confirmedBackgroundIndex);
        }
    }

    @Override
    public void onBorderCancel() {
        // Undoes any frame previews by reapplying the confirmed frame.
        showTopBar();
        applyBorder(confirmedBorderIndex);
    }

    @Override
    public void onBlurChanged(int progress) {
        blurPercent = progress;
        applyBackgroundBlur(progress / 100f);
    }

    @Override
    public void onPickerCancelled() {
        blurPercent = confirmedBlurPercent;
        pickedBitmap = previousPickedBitmap;
        applyBackgroundBlur(confirmedBlurPercent / 100f);
        showTopBar();
        if (!blurBackground) {
            // applyBackground also clears blurBackground, so the canvas leaves blur mode.
            applyBackground(confirmedBackgroundIndex);
        }
    }

    @Override
    public void onBlurConfirmed() {
        blurBackground = true;
        confirmedBlurPercent = blurPercent;
        previousPickedBitmap = pickedBitmap;
        showTopBar();
    }

    public enum BackgroundType {
        BG_11,
        BG_54,
        BG_NOFG
    }

    /**
     * Gives a size for 1 to 9 items, which shrinks as the count grows and is larger on high-memory
     * devices. For example, 3 items give 700 or 500. Any other count, including 0, gives 612.
     */
    public int getSizeForIndex(int count) {
        int size = 612;
        switch (count) {
            case 1:

                if (highMemory) {
                    size = 960;
                } else {
                    size = 800;
                }
                break;
            case 2:
                if (highMemory) {
                    size = 800;
                } else {
                    size = 600;
                }
                break;
            case 3:
                if (highMemory) {
                    size = 700;
                } else {
                    size = 500;
                }
                break;
            case 4:
                if (highMemory) {
                    size = 600;
                } else {
                    size = 400;
                }
                break;
            case 5:
                if (highMemory) {
                    size = 520;
                } else {
                    size = 340;
                }
                break;
            case 6:
                if (highMemory) {
                    size = 460;
                } else {
                    size = 300;
                }
                break;
            case 7:

                if (highMemory) {
                    size = 450;
                } else {
                    size = 300;
                }
                break;
            case 8:
                if (highMemory) {
                    size = 430;
                } else {
                    size = 280;
                }
                break;
            case 9:

                if (highMemory) {
                    size = 400;
                } else {
                    size = 260;
                }
                break;
        }
        return size;
    }

    public int getLayoutCount() {
        // Number of layout resources that BackgroundLoader is asked for, and so the highest
        // background entry the menu offers.
        return 9;
    }

    /**
     * Replaces the list that showLayoutMenu passes to BackgroundMenu, looked up as "layout_" plus
     * the count.
     */
    public void loadLayoutList(int count) {
        layoutList = ResourceMap.get("layout_" + count);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


        if (id == R.id.free_btn_bg) {
            showBackgroundMenu();
        } else if (id == R.id.free_btn_layout) {
            showLayoutMenu();
        } else if (id == R.id.btn_frame) {
            showFrameMenu();
        } else if (id == R.id.btn_blur) {
            showBlurMenu();
        } else if (id == R.id.btn_sticker) {
            showStickerMenu();
        } else if (id == R.id.btn_scale) {
            toggleRatio();
        } else if (id == R.id.btn_free_filter) {
            // The filter screen opens only when the canvas has an image to filter; otherwise a
            // toast asks for a selection first.
            if (freeView.getBitmapFilter() != null) {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_slide_right_enter, R.anim.free_slide_left_exit, R.anim.free_slide_left_enter, R.anim.free_slide_left_exit)
                        .add(R.id.content_main_free, FilterFragment.newInstance(freeView.getBitmapFilter(), this, nativeAd))
                        .addToBackStack(FilterFragment.class.getSimpleName()).commit();
            } else {
                Toast.makeText(getActivity(), R.string.done_select, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.free_save) {
            // Rendering waits 300 ms after the tap. The first render is recycled at once, and only
            // the second is passed to the callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This local shadows the screenWidth field and holds the canvas width, not the
                    // screen width.
                    int screenWidth = freeView.getWidth();
                    int screenHeight = freeView.getHeight();
                    Bitmap trash = freeView.getResultBitmap(screenWidth, screenHeight);
                    if (trash != null) {
                        trash.recycle();
                    }
                    Bitmap bitmap = freeView.getResultBitmap(screenWidth, screenHeight);
                    if (saveCallback != null) {
                        saveCallback.onSaved(bitmap);
                    }
                }
            }, 300);

        } else if (id == R.id.free_exit) {
            ExitDialog.newInstance(this, nativeAd)
                    .show(requireActivity().getSupportFragmentManager(), ExitDialog.class.getSimpleName());
        } else if (id == R.id.img_random) {
            Random random = new Random();
            int composeNum;
            int totalComposes;
            int maxComposeIndex;
            // Offers arrangements 0–4 when getStickerFreeCount is above 1, and 0–1 otherwise,
            // since nextInt is exclusive.
            if (freeView.getStickerFreeCount() > 1) {
                maxComposeIndex = 5;
            } else {
                maxComposeIndex = 2;
            }
            totalComposes = maxComposeIndex;
            composeNum = random.nextInt(totalComposes);
            int currentCompose = freeView.getComposeIndex();
            // Step away from the current compose so the random pick always changes it
            while (composeNum == currentCompose) {
                composeNum++;
                if (composeNum > totalComposes) {
                    composeNum = composeNum - 2;
                }
            }

            composeIndex = composeNum;
            setComposeIndexWithProgress(composeNum);
        }
    }

    @Override
    public void onFilterChanged(Bitmap bitmapFilter) {
        if (bitmapFilter != null) {
            freeView.setFilter(bitmapFilter);
        }
    }

    /**
     * Position 0 means plain white with no layout. Position N uses layout N − 1 from the loader,
     * so position 3 gives the third layout. Either way the canvas leaves blur mode.
     */
    private void applyBackground(int position) {
        blurBackground = false;
        if (position == 0) {
            freeView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            freeView.clearBackground();
            currentLayout = null;
        } else {
            // The resource list is built again from BackgroundLoader on every call.
            List<?> layouts = new BackgroundLoader(getActivity(), getLayoutCount()).getResList();
            currentLayout = (BackgroundRes) layouts.get(position - 1);
            refreshLayout();
            freeView.setBackgroundRes(currentLayout, ratioIndex);
            if (currentLayout.getImagePath() != null && !"".equals(currentLayout.getImagePath())) {
                freeView.drawBackground(currentLayout, viewWidth, viewHeight, ratioIndex);
            }
        }
    }

    /**
     * Does nothing when no photo decoded. Otherwise it blurs the picked image, or else the first
     * photo, at 400×400 and installs it as the canvas background.
     */
    private void applyBackgroundBlur(float blur) {
        if (bitmaps != null && bitmaps.size() > 0) {
            if (pickedBitmap == null) {
                if (bitmaps.get(0) != null && !bitmaps.get(0).isRecycled()) {
                    // If the first photo has been recycled, baseBitmap keeps its previous value.
                    baseBitmap = BitmapUtil.scaleBitmap(bitmaps.get(0), 400, 400);
                }
            } else {
                baseBitmap = pickedBitmap;
            }
            backgroundBitmap = BitmapUtil.scaleBitmap(baseBitmap, 400, 400);
            if (blur != 0) {
                // The fraction is scaled to a blur radius of up to 55 and truncated, so 0.2 gives
                // 11. A fraction of 0 leaves the image unblurred.
                backgroundBitmap = BlurUtils.blur(backgroundBitmap, (int) (blur * 55), true);
            }
            // Stops before a missing or recycled result reaches the canvas.
            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                return;
            }
            BitmapDrawable drawableResult = new BitmapDrawable(getResources(), backgroundBitmap);
            drawableResult.setDither(true);
            freeView.setBlurBackground(drawableResult, backgroundBitmap);
        }
    }

    /**
     * Position 0 removes the frame. Position N loads border N − 1 from a loader of 9, and
     * setupFreeView reuses the stored result if the photos are laid out again.
     */
    private void applyBorder(int position) {
        if (position == 0) {
            stickerBorderRes = null;
            freeView.setStickerBorderRes(null);
            freeView.invalidate();
        } else {
            borderLoader = new BorderLoader(getActivity(), 9);
            // A null resource leaves the current frame unchanged.
            StickerRes item = borderLoader == null ? null : borderLoader.getRes(position - 1);
            if (item != null) {
                stickerBorderRes = (StickerBorderRes) item;
                freeView.setStickerBorderRes(stickerBorderRes);
            }
        }
    }

    /**
     * Switches between 1:1 and 1.25. Both values are exact in float, so the equality tests match
     * the values that setRatio stores. Any other ratio leaves the size unchanged.
     */
    private void toggleRatio() {
        if (ratio == 1f) {
            ratioImage.setImageResource(R.drawable.ic_ratio_press_11);

            setRatio(1.25f);
        } else if (ratio == 1.25f) {
            ratioImage.setImageResource(R.drawable.ic_ratio_45);

            setRatio(1f);
        }
        // setRatio redrew the blur at the default fraction, so it is redrawn here at the slider's
        // percent.
        if (blurBackground) {
            applyBackgroundBlur(blurPercent / 100f);
        }
        // Items are placed again inside the new canvas size.
        freeView.resetItems();
        freeView.layoutItems(viewWidth, viewHeight);
    }

    @Override
    public void onBackPressed() {
        Fragment contentFragment = getChildFragmentManager().findFragmentById(R.id.content_main_free);
        Fragment filterFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main_free);
        Fragment bottomBarMenu = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
        // A child fragment here that is not a ContentFragment stops back from doing anything.
        if (contentFragment != null) {
            if (contentFragment instanceof ContentFragment) {
                getChildFragmentManager().popBackStack();
            }

        } else if (filterFragment instanceof FilterFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (bottomBarMenu != null) {
            if (bottomBarMenu instanceof PatternMenu) {
                ((PatternMenu) bottomBarMenu).hideMenu();
                resetTopBar();
            } else if (bottomBarMenu instanceof BackgroundMenu) {
                resetTopBar();
            } else if (bottomBarMenu instanceof FrameMenu) {
                ((FrameMenu) bottomBarMenu).hideMenu();
                resetTopBar();
            } else if (bottomBarMenu instanceof BlurMenu) {
                ((BlurMenu) bottomBarMenu).hideMenu();
                resetTopBar();
            } else if (bottomBarMenu instanceof StickerMenu) {
                resetTopBar();
            }
        } else {
            ExitDialog.newInstance(this, nativeAd).show(requireActivity().getSupportFragmentManager(), ExitDialog.class.getSimpleName());
        }
    }

    /**
     * Registers each asset view with the ad view before filling it. Headline and call to action
     * are always set, while icon, rating and advertiser are shown only when present.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        // Optional assets are checked before they are shown.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // The advertiser line appears only when there is no star rating; when a rating exists, the
        // advertiser view keeps its layout state.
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


        // Called after all the asset views are set, so the ad view is bound to fully filled views.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Receives the rendered collage when save is tapped. It is not called when the fragment was
     * created without a callback.
     */
    public interface SaveCallback {
        void onSaved(Bitmap bitmap);
    }

    /**
     * Shows the loading overlay, decodes the photos on a worker thread, then builds the canvas and
     * hides the overlay back on the main thread.
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadBitmaps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs only after every URI has been tried, so the canvas gets the full decoded list
            // at once.
            setupFreeView();
            loadingContainer.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }
}
