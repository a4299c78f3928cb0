/*
 * Runs the square photo editor: it loads the chosen photo into a bitmap sized for a square
 * container and draws it through the inner SquareView over a background, which can be a plain
 * colour, a tiled image, a blurred square or nested blurred copies. Text and sticker items sit on
 * top in a CollageView. Option menus are pushed onto the bottom bar's back stack and report back
 * through the listener methods implemented here. Those methods change the shared fields
 * mWorkBitmap (background source), mSourceBitmap (photo with edits) and mCurrentBitmap (what is
 * drawn), then ask SquareView to redraw. Most options keep a live value and a saved value, so
 * closing a menu reverts and saving commits. initViews starts ImageLoadTask, which creates
 * SquareView, so callbacks that touch mSquareView need that task to have finished.
 */
package dallavan.com.photoblender.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.adapters.effectoptions.BackgroundAdapter;
import dallavan.com.photoblender.adapter.square.ColorAdapter;
import dallavan.com.photoblender.adapters.effectoptions.FrameAdapter;
import dallavan.com.photoblender.adapters.effectoptions.PopularAdapter;
import dallavan.com.photoblender.adapter.sticker.LibraryAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerGridAdapter;
import dallavan.com.photoblender.adapter.text.TextColorAdapter;
import dallavan.com.photoblender.custom.square.BitmapUtilsSquare;
import dallavan.com.photoblender.custom.square.RotationGestureDetector;
import dallavan.com.photoblender.custom.square.SquareBitmapHelper;
import dallavan.com.photoblender.custom.text.CollageItem;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.data.BitmapHolder;
import dallavan.com.photoblender.ui.dialog.LoadingDialog;
import dallavan.com.photoblender.effectoptions.BlurFragment;
import dallavan.com.photoblender.effectoptions.CascadeFragment;
import dallavan.com.photoblender.effectoptions.FrameFragment;
import dallavan.com.photoblender.effectoptions.PopularFragment;
import dallavan.com.photoblender.effectoptions.SquareBackgroundFragment;
import dallavan.com.photoblender.sticker.OpacityFragment;
import dallavan.com.photoblender.sticker.StickerEditorFragment;
import dallavan.com.photoblender.text.BottomMenuFragment;
import dallavan.com.photoblender.text.TextSettingFragment;
import dallavan.com.photoblender.text.TextSizeFragment;
import dallavan.com.photoblender.model.StickerModel;
import dallavan.com.photoblender.model.TextModel;
import dallavan.com.photoblender.utils.AdDialogHelper;
import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.utils.BitmapSaveTask;
import dallavan.com.photoblender.utils.BitmapUtils;
import dallavan.com.photoblender.utils.DimensionUtils;
import dallavan.com.photoblender.utils.ExtraKeys;
import com.lib.collageview.utils.Logger;
import dallavan.com.photoblender.utils.MediaUriUtils;
import dallavan.com.photoblender.utils.SizeUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.dallavan.core.ClickCounter;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import editor.lib.common.ResourceMap;
import editor.lib.common.blur.BlurUtils;
import editor.lib.common.dialog.exit.ExitDialog;
import editor.lib.common.loader.BitmapLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every menu fragment is created with this fragment as its callback target, so all editing state
 * lives here and each menu event is routed either to SquareView (background and photo) or to
 * CollageView (text and stickers).
 */
public class SquareFragment extends BasePermissionFragment
        implements View.OnClickListener, PopularAdapter.PopularItemListener,
        BlurFragment.BlurListener, BackgroundAdapter.BackgroundItemListener,
        FrameAdapter.FrameItemListener,
        PopularFragment.PopularListener, CascadeFragment.CascadeListener,
        SquareBackgroundFragment.BackgroundListener, FrameFragment.FrameListener,
        FilterFragment.FilterListener, FlareFragment.SaveListener,
        StickerGridAdapter.StickerItemListener, CollageItem.CollageItemListener,
        LibraryAdapter.LibraryItemListener, OpacityFragment.OnOpacityChangeListener,
        TextColorAdapter.TextColorListener, TextSettingFragment.OnTextSettingListener, AdDialogHelper.AdDialogListener,
        ColorAdapter.ColorItemListener, BitmapSaveTask.OverlayListener, StickerFragment.StickerListener,
        FrameRectFragment.OnCropListener, OverlayEditFragment.OverlayResultListener,
        InputTextFragment.TextInputListener, TextSizeFragment.OnTextChangeListener,
        StickerEditorFragment.OnDoneListener, BottomMenuFragment.BottomMenuListener {

    public static final int MAX_STICKER_STEPS = 6;
    public static final int DEFAULT_SIZE_INDEX = 3;
    public static final int DEFAULT_ROTATE_INDEX = 4;
    private final static float CORNER_RADIUS = 30f;
    /**
     * Passed as the blur-level argument of setSquareImage when the photo first loads and when a
     * new background photo is picked. Being static, it is shared by all instances of this
     * fragment.
     */
    public static int mStrokeWidth = 15;
    /**
     * Request code handed to requestPermission when read-storage access is missing.
     */
    private final int mRequestCode = 101;
    private String mImagePath;
    private PhotoModel mPhotoModel;
    /**
     * Source for the background only: setSquareImage builds the blurred square from it and
     * setBackgroundBitmap tiles it. It is replaced when a background photo, asset or crop is
     * chosen, while the foreground photo stays in mSourceBitmap.
     */
    private Bitmap mWorkBitmap;
    /**
     * The foreground bitmap that SquareView actually draws and renders. Effects rebuild it from
     * mSourceBitmap, so it can be a bordered, layered or edge-faded copy rather than the photo
     * itself.
     */
    private Bitmap mCurrentBitmap;
    private ImageView mSquareImageView;
    /**
     * Holds the last bitmap built by applyBorder, which becomes mCurrentBitmap while the border
     * effect is on.
     */
    private Bitmap mFlipBitmap;
    /**
     * Last photo picked with REQUEST_PICK_IMAGE; it is also handed to an open BlurFragment as its
     * preview.
     */
    private Bitmap mCroppedBitmap;
    private ImageView mOriginalImage;
    private TextView mOriginalLabel;
    private HorizontalScrollView mSquareScroll;
    private RelativeLayout mTopBar;
    private DisplayMetrics mMetrics;
    /**
     * Aspect factors used by updateCropRect. With both at 1, the clip rectangle it builds is a
     * centred square.
     */
    private float mFrameScaleX = 1f, mFrameScaleY = 1f;
    private Matrix mMatrix = new Matrix();
    private int mRotation;
    private float mStartX;
    private float mStartY;
    private SquareView mSquareView;
    /**
     * True while the photo fills the square (applyTransform mode 1), false while it fits inside it
     * (mode 0). The original button flips it.
     */
    private boolean mOriginalShown = false;
    private UnifiedNativeAd mNativeAd;
    private HorizontalScrollView mBottomScroll;
    private ArrayList<Bitmap> mHistory = new ArrayList<>();
    /**
     * Read by SquareView: mTopOffset shifts the square down and mBottomOffset is subtracted from
     * the usable height. Both start at 0.
     */
    private float mTopOffset;
    private float mBottomOffset;
    private ProgressDialog mProgressDialog;
    /**
     * Created in the SquareView constructor and fed every touch event from
     * SquareView.onTouchEvent.
     */
    private ScaleGestureDetector mScaleDetector;
    private StickerItem mTextCollage;
    private CollageView mCollageView;
    /**
     * Set in initViews after layout; the smaller of the two becomes the side of the square
     * container.
     */
    private int mScreenSize, mViewSize;
    private RelativeLayout mContentLayout;
    private FrameLayout mContainer;
    private Bitmap mBlendBitmap;
    private Callback mCallback;
    /**
     * Frame overlay sized to mCurrentBitmap by drawFrameOverlay and drawn with the same
     * imageMatrix as the photo, so it follows pans, zooms and rotations.
     */
    private Bitmap mOverlayBitmap;
    /**
     * Tracks the faded-edge toggle of applyEffectMode case 4. True means no fade; false means the
     * fade is on and must be re-applied whenever mCurrentBitmap is rebuilt.
     */
    private boolean mTextEditing = true;
    /**
     * While true, SquareView consumes touches without moving the photo. onTouchEvent sets it when
     * a sticker or text menu is open, and the paths that close those menus clear it.
     */
    private boolean mMenuBusy = false;
    /**
     * Live blur level being previewed. The saved copy below is what close actions revert to. A
     * level of 0 means the background is the tiled photo rather than a blurred square.
     */
    private int mSizeValue = 15;
    private int mSavedSizeValue = 15;
    /**
     * Live cascade spacing; SquareView.tileCount is always set to this value plus one. The saved
     * copy is what closing the cascade menu restores.
     */
    private int mSpacingValue = 3;
    private int mSavedSpacingValue = 3;
    /**
     * Frame index currently previewed; it must index into the square_frame path list.
     */
    private int mFrameIndex = 0;
    /**
     * Border toggle for applyEffectMode case 2: true means no border, false means the border is on
     * and is re-applied when the foreground is rebuilt.
     */
    private boolean mSizeFlag = true;
    /**
     * Layered-copies toggle for applyEffectMode case 3: true means off, false means on and
     * re-applied on rebuild.
     */
    private boolean mBlurFlag = true;
    /**
     * Set once a frame is chosen or restored; onDraw draws mOverlayBitmap only while it is true.
     */
    private boolean mFrameApplied = false;
    /**
     * Frame index committed by onSaveFrame; restoreSavedFrame returns to it when the frame menu
     * closes without saving.
     */
    private int mSavedFrameIndex = 0;
    /**
     * Request code for picking a background photo; its result opens the crop screen and finally
     * arrives in onCropped.
     */
    private final int REQUEST_EDIT_SAVE = 1879;
    private final int REQUEST_PICK_IMAGE = 1878;
    /**
     * The photo including filter and overlay edits. Every effect toggle restarts from it, so it
     * must never hold a processed copy.
     */
    private Bitmap mSourceBitmap;
    private ArrayList<TextItem> mTextItems = new ArrayList<>();
    /**
     * Filled by buildItemLists with TextModel snapshots of the collage's text items, each scaled
     * for the output, and drawn by renderResult.
     */
    private ArrayList<TextModel> mStickerItems = new ArrayList<>();
    /**
     * Filled by buildItemLists with StickerModel snapshots of the sticker items, each with its
     * scaled matrix and opacity.
     */
    private ArrayList<StickerModel> mStickerList = new ArrayList<>();
    /**
     * Photo list handed to the gallery; it is padded with null slots on first use.
     */
    private ArrayList<PhotoModel> mPhotoModels = new ArrayList<>();
    private int mTextSlot;
    /**
     * Set to true when a collage item is unselected. The next onItemSelected then always opens
     * that item's menu, and resets the flag to false.
     */
    private boolean mStickerEditing = false;
    /**
     * Time of the last accepted click, used by isDoubleClick.
     */
    private long mLastClickTime = 0;
    private int mDefaultSize = 30;
    private Handler mHandler = new Handler();

    /**
     * Adds one null slot per photo the gallery should fill. openGallery calls it only while the
     * list is empty, so the slots are added once.
     */
    private void addNullPhotos(int numOfPhotosNeedToGet) {
        for (int i = 0; i < numOfPhotosNeedToGet; i++) {
            mPhotoModels.add(null);
        }
    }

    /**
     * Finds the views, wires the toolbar buttons to onClick, and defers sizing until layout so
     * that heights are known.
     */
    private void initViews() {
        mSquareScroll = getView().findViewById(R.id.square_scroll);
        mOriginalImage = getView().findViewById(R.id.img_square_original);
        mOriginalLabel = getView().findViewById(R.id.tv_square);
        mTopBar = getView().findViewById(R.id.square_topbar);
        mCollageView = getView().findViewById(R.id.collageview_square);

        getView().findViewById(R.id.btn_square_original).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_popular).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_bg).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_cascade).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_tools).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_sticker).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_text).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_square_filter).setOnClickListener(this);
        mContainer = getView().findViewById(R.id.container_square);
        mContentLayout = getView().findViewById(R.id.content_square);
        // Runs after the first layout pass, when getHeight returns measured values instead of 0.
        mContentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Usable height is the content height minus the top bar and bottom menu. For
                // example, 1600 - 150 - 250 gives 1200.
                mViewSize = mContentLayout.getHeight() - getView().findViewById(R.id.square_topbar).getHeight() - getView().findViewById(R.id.menu_bottom).getHeight();
                // When native ads are loaded, the ad view is also on screen, so its height is
                // subtracted as well.
                if (!AdManager.getInstance().getNativeAds().isEmpty())
                    mViewSize = mContentLayout.getHeight() - getView().findViewById(R.id.square_topbar).getHeight() - getView().findViewById(R.id.menu_bottom).getHeight() - getView().findViewById(R.id.add_view).getHeight();
                mScreenSize = DimensionUtils.getScreenWidth(requireActivity());

                FrameLayout.LayoutParams params;
                // The container becomes a square whose side is the smaller of the usable height
                // and the screen width. For example, a usable height of 1200 on a 1080-wide screen
                // gives 1080 by 1080.
                if (mViewSize > mScreenSize) {
                    params = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
                    params.width = mScreenSize;
                    params.height = mScreenSize;
                } else {
                    params = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
                    params.width = mViewSize;
                    params.height = mViewSize;
                }
                // Loading starts only here because SquareView needs the final square size;
                // anything that touches mSquareView depends on this task completing.
                new ImageLoadTask(getActivity(), params.width, params.height).execute();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ends any active text editing in the collage when the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mCollageView.stopEditing();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns true for a click within 500 ms of the last accepted click. Rejected clicks do not
     * update the timestamp, so taps 400 ms apart are accepted every other time: at 0, at 800, and
     * so on.
     */
    private boolean isDoubleClick() {
        if (System.currentTimeMillis() - mLastClickTime < 500) {
            return true;
        }
        mLastClickTime = System.currentTimeMillis();
        return false;
    }

    public interface Callback {
        void onResult(Bundle bundle);
    }

    private boolean isApi9OrAbove() {
        return Build.VERSION.SDK_INT >= 9;
    }

    /**
     * The bundle must carry the photo under ExtraKeys.EXTRA_PHOTO_MODEL; readIntentPhoto reads it
     * when the view is created.
     */
    public static SquareFragment newInstance(Bundle bundle) {
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts the gallery picker for one photo; the pick comes back in onActivityResult as the
     * first entry of EXTRA_CHANGED_PHOTOS under the same request code.
     */
    private void openGallery(int currentSelectIndex, int numOfPhotosNeedToGet, int requestCode) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", currentSelectIndex);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", numOfPhotosNeedToGet);
        intent.putExtra("EXTRA_PHOTO_STYPE", 0);
        // Padding happens only for an empty list, so later calls send the same list back to the
        // gallery.
        if (mPhotoModels.isEmpty()) {
            addNullPhotos(numOfPhotosNeedToGet);
        }
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", mPhotoModels);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the picker at once when read access is held or on API levels below 16. Otherwise it
     * asks for permission through the base class with a rationale string, under mRequestCode.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int hasStoragePermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                String message = getString(R.string.permission_read_storage_rationale);
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, message, mRequestCode);
            } else {
                openGallery(0, 1, REQUEST_PICK_IMAGE);
            }
        } else {
            openGallery(0, 1, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Registers each child view with the ad view, fills it from the ad, and calls setNativeAd last
     * so the ad view is bound after its assets are filled.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing icon is hidden as INVISIBLE, which keeps its space in the layout.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // A star rating, when present, is shown instead of the advertiser line. The advertiser
        // name appears only when there is no rating.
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

    private void prepareBlendBitmap(float radius) {
        if (mBlendBitmap == null) mBlendBitmap = mWorkBitmap;
        else if (mCroppedBitmap != null) mBlendBitmap = mCroppedBitmap;
        else mBlendBitmap = mWorkBitmap;

        mBlendBitmap = BitmapUtilsSquare.scaleBitmap(mBlendBitmap, 400, 400);
        if (radius == 0) return;
        mBlendBitmap = BlurUtils.blur(mBlendBitmap, (int) (radius * 55), true);
    }

    /**
     * Stretches the frame separately on each axis to match mCurrentBitmap. For example, a 500x500
     * frame over a 1000x750 photo uses scale 2 by 1.5. Because onDraw then draws it through
     * imageMatrix like the photo, the frame stays aligned with it.
     */
    private void drawFrameOverlay(Bitmap frameBitmap) {
        int drawableWidth = frameBitmap.getWidth();
        int drawableHeight = frameBitmap.getHeight();
        mOverlayBitmap = Bitmap.createBitmap(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        // The float cast keeps the ratio fractional; integer division would turn 750/500 into 1.
        final float scaleX = (float) mCurrentBitmap.getWidth() / drawableWidth;
        final float scaleY = (float) mCurrentBitmap.getHeight() / drawableHeight;
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        Canvas canvas = new Canvas(mOverlayBitmap);
        canvas.drawBitmap(frameBitmap, matrix, paint);
        mSquareView.postInvalidate();
    }

    /**
     * Handles the position chosen in the popular menu. 0 resets to a plain white background, 1
     * rebuilds the blurred square, and 2 to 4 toggle border, layered copies and faded edges. Each
     * of those effects replaces mCurrentBitmap with a processed copy, so every toggle starts again
     * from mSourceBitmap and re-applies whichever of the other two effects is still on.
     */
    private void applyEffectMode(int effectId) {
        switch (effectId) {
            case 0:
                // MODE_NONE makes onDraw fill the square with bgPaint and skip the blurred square,
                // so the white colour shows.
                mSquareView.overlayMode = SquareView.MODE_NONE;
                mSquareView.setBackgroundPaintColor(Color.WHITE);
                mSquareView.invalidate();
                break;
            case 1:
                // Rebuilds the blurred background square in pattern mode, using mStrokeWidth as
                // the blur level.
                mSquareView.setSquareImage(0, false, mStrokeWidth);
                break;
            case 2:
                // toggles the white border
                if (mSizeFlag) {
                    // Border on: start again from the plain photo, add a 15-pixel white shadowed
                    // border, then layer and fade that result if those effects are on.
                    mCurrentBitmap = mSourceBitmap;
                    mSquareView.applyBorder(15, false);
                    if (!mBlurFlag) mSquareView.applyOverlayBitmap(mCurrentBitmap, false);
                    if (!mTextEditing) mSquareView.applyEdgeFade(200, false);
                    mSizeFlag = false;
                } else {
                    // Border off: applyBorder with removeEffect restores mSourceBitmap, and the
                    // effects that are still on are applied again on top of it.
                    mSquareView.applyBorder(0, true);
                    if (!mBlurFlag) {
                        mCurrentBitmap = mSourceBitmap;
                        mSquareView.applyOverlayBitmap(mCurrentBitmap, false);
                    }
                    if (!mTextEditing) mSquareView.applyEdgeFade(200, false);
                    mSizeFlag = true;
                }
                break;
            case 3:
                // toggles the layered copies of the image
                if (mBlurFlag) {
                    // Layered copies on: the border is applied first and the fade second, then the
                    // four nested copies are drawn from that result.
                    mCurrentBitmap = mSourceBitmap;
                    if (!mSizeFlag) mSquareView.applyBorder(15, false);
                    if (!mTextEditing) mSquareView.applyEdgeFade(200, false);
                    mSquareView.applyOverlayBitmap(mCurrentBitmap, false);
                    mBlurFlag = false;
                } else {
                    // Layered copies off: passing true only resets mCurrentBitmap to the plain
                    // photo, after which the border and fade are rebuilt if they are on.
                    mCurrentBitmap = mSourceBitmap;
                    mSquareView.applyOverlayBitmap(mCurrentBitmap, true);
                    if (!mSizeFlag) mSquareView.applyBorder(15, false);
                    if (!mTextEditing) mSquareView.applyEdgeFade(200, false);
                    mBlurFlag = true;
                }
                break;
            case 4:
                // toggles the faded edges
                if (mTextEditing) {
                    // Fade on: layers and border are re-applied first, so the fade is the
                    // outermost step and softens their edges too.
                    mCurrentBitmap = mSourceBitmap;
                    if (!mBlurFlag)
                        mSquareView.applyOverlayBitmap(mCurrentBitmap, false);
                    if (!mSizeFlag)
                        mSquareView.applyBorder(15, false);
                    mSquareView.applyEdgeFade(200, false);
                    mTextEditing = false;
                } else {
                    // Fade off: passing true resets mCurrentBitmap to the plain photo, then layers
                    // and border are rebuilt if they are on.
                    mCurrentBitmap = mSourceBitmap;
                    mSquareView.applyEdgeFade(200, true);
                    if (!mBlurFlag)
                        mSquareView.applyOverlayBitmap(mCurrentBitmap, false);
                    if (!mSizeFlag)
                        mSquareView.applyBorder(15, false);
                    mTextEditing = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * With isEditing false it adds a new TextItem and opens its menu. With isEditing true it only
     * rewrites the selected item's text, and only if that item is a TextItem.
     */
    private void addTextOverlay(String resultText, boolean isEditing) {
        // Clears the flag so that selecting the new item does not push a second menu through the
        // after-unselect path of onItemSelected.
        mStickerEditing = false;
        if (!isEditing) {
            // New text starts in the accent colour and reports selection, edits and dismissals
            // back to this fragment.
            TextItem item = new TextItem(mCollageView);
            item.setText(resultText);
            item.setListener(this);
            item.setColor(requireActivity().getResources().getColor(R.color.colorAccent));
            mTextItems.add(item);
            mCollageView.addItem(item);
            mCollageView.refreshItems();
            mCollageView.invalidate();
            mCollageView.startEditing();

            // The menu opens expanded and receives the item's current size and padding, so its
            // controls start at the item's real values.
            Fragment menuFragment = BottomMenuFragment.newInstance(R.id.collageview_square, this, this, this, this);
            Bundle args = new Bundle();
            args.putBoolean("EXPAND_KEY", true);
            args.putFloat("TEXT_SIZE", item.getTextSize());
            args.putFloat("PADDING_TEXT", item.getPadding());
            menuFragment.setArguments(args);

            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add
                            (R.id.square_bottombar, menuFragment)
                    .addToBackStack(BottomMenuFragment.class.getSimpleName()).commit();
        } else {
            if (mCollageView.getCurrentItem() instanceof TextItem) {
                TextItem textItem = (TextItem) mCollageView.getCurrentItem();
                textItem.setText(resultText);
            }
        }
    }

    /**
     * Clears the collage selection; a NullPointerException thrown there is caught and only
     * printed.
     */
    private void clearTextSelection() {
        try {
            mCollageView.clearSelection();
        } catch (
                NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a sticker from an asset path to the collage with this fragment as its listener.
     */
    private void addStickerOverlay(String path) {
        StickerItem item = new StickerItem(mCollageView);
        item.setListener(this);
        // The sticker bitmap is loaded twice: one copy is appended to mHistory and the other is
        // given to the item.
        mHistory.add(BitmapUtils.loadBitmap(getResources(), path));
        item.setBitmap(BitmapUtils.loadBitmap(getResources(), path));
        mCollageView.addItem(item);
        // Seeds AppConfig.stickerOpacity with the new item's opacity.
        AppConfig.stickerOpacity = item.getOpacity();
        mCollageView.invalidate();
    }

    /**
     * Cancel path of the blur menu: it restores the committed level, rebuilds the square in
     * pattern mode with that level, and closes the menu.
     */
    private void applyPendingSize() {
        mSizeValue = mSavedSizeValue;
        mSquareView.setSquareImage(0, false, mSizeValue);
        showTopBar();
    }

    /**
     * Cancel path of the frame menu: it restores the committed frame index and redraws that
     * frame's overlay before closing the menu.
     */
    private void restoreSavedFrame() {
        mFrameIndex = mSavedFrameIndex;
        mFrameApplied = true;
        List<String> frames = new ArrayList<>();
        List<String> thumbnails = new ArrayList<>();
        // Frame paths come from ResourceMap under square_frame; mFrameIndex must be a valid index
        // into that list.
        List<String> listFram = ResourceMap.paths.get("square_frame");
        if (listFram != null) {
            thumbnails.addAll(listFram);
        }
        drawFrameOverlay(BitmapUtils.loadBitmap(requireActivity().getResources(), thumbnails.get(mFrameIndex)));
        showTopBar();
    }

    /**
     * Cancel path of the cascade menu: it restores the committed size and spacing and redraws with
     * them.
     */
    private void applyPendingSpacing() {
        mSizeValue = mSavedSizeValue;
        mSpacingValue = mSavedSpacingValue;
        // A committed size of 0 means no blurred square, so the tiled photo background is restored
        // instead of tile mode.
        if (mSizeValue == 0) {
            mSquareView.setBackgroundBitmap(0, mWorkBitmap);
        } else {
            mSquareView.setSquareImage(mSquareView.blockSize, true, mSizeValue);
        }
        // Spacing 3 gives 4 nested copies. tileRects holds four rectangles, so tileCount must stay
        // at 4 or less.
        mSquareView.tileCount = mSpacingValue + 1;
        showTopBar();
    }

    /**
     * Shared close step for every option menu: it pops the top back-stack entry and slides the top
     * bar back in, so it assumes the open menu is that top entry.
     */
    private void showTopBar() {
        // Only the most recent entry is removed; a menu stacked under another would stay open.
        requireActivity().getSupportFragmentManager().popBackStack();
        mTopBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        mTopBar.setVisibility(View.VISIBLE);
    }

    /**
     * Loads an asset image and scales it to fit the square view; the result becomes the background
     * source.
     */
    private Bitmap loadAssetBitmap(String path) {
        AssetManager am = requireContext().getAssets();

        InputStream open = null;
        try {
            open = am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If open failed, the stream is null, decodeStream returns null, and scaleToSquareView
        // then returns null as well.
        Bitmap bitmap = BitmapFactory.decodeStream(open);
        try {
            if (open != null) open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaleToSquareView(bitmap);
    }

    /**
     * Reads the screen metrics, which ImageLoadTask uses as the maximum decode size, and the photo
     * passed in the arguments.
     */
    private void readIntentPhoto() {
        if (getArguments() != null) {
            mMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
            mPhotoModel = getArguments().getParcelable(ExtraKeys.EXTRA_PHOTO_MODEL);
            // Without arguments mImagePath stays null; ImageLoadTask then loads nothing, shows an
            // error toast and finishes the activity.
            mImagePath = mPhotoModel.filePath;
        }
    }

    private int computeSquareSize(int numImages, float screenSize) {
        return (int) (screenSize / Math.sqrt(numImages));
    }

    private double availableMemory() {
        Double max = Double.valueOf(Runtime.getRuntime().maxMemory());
        Double total = Double.valueOf(Runtime.getRuntime().totalMemory());
        Double nativ = Double.valueOf(Debug.getNativeHeapAllocatedSize());
        return max - (total - Double.valueOf(Runtime.getRuntime().freeMemory())) - nativ;
    }

    /**
     * Scales the bitmap so that it fits inside SquareView, with its larger ratio deciding which
     * side matches the view. For example, 2000x1000 in a 1000x1000 view gives ratios 2 and 1, so
     * the width becomes 1000 and the height 1000*1000/2000 = 500.
     */
    private Bitmap scaleToSquareView(Bitmap bitmap) {
        if (bitmap == null) return null;
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Needs a measured SquareView; both ratios divide by its current width and height.
        double widthRatio = (double) bitmap.getWidth() / mSquareView.getWidth();
        double heightRatio = (double) bitmap.getHeight() / mSquareView.getHeight();
        if (widthRatio > heightRatio) {
            int width = mSquareView.getWidth();
            int height = width * (bitmap.getHeight()) / bitmap.getWidth();
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        } else {
            int height = mSquareView.getHeight();
            int width = height * (bitmap.getWidth()) / bitmap.getHeight();
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
    }

    /**
     * Rebuilds the foreground after mSourceBitmap changes, re-applying border, layers and fade in
     * that order for each effect that is on.
     */
    private void applyCurrentBitmap() {
        mCurrentBitmap = mSourceBitmap;
        if (!mSizeFlag) mSquareView.applyBorder(15, false);
        if (!mBlurFlag) mSquareView.applyOverlayBitmap(mCurrentBitmap, false);
        if (!mTextEditing) mSquareView.applyEdgeFade(200, false);
    }

    /**
     * Shows a native ad in the ad slot or hides the slot when no ad is loaded.
     */
    private void loadAdView() {
        int nextInt = new Random().nextInt(2);
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd;
            // With fewer than three ads the first ad is always used; otherwise index 0 or 1 is
            // picked at random.
            if (AdManager.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(nextInt);
            }
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                bindNativeAd(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the photo off the main thread. On the main thread it then scales the photo up to the
     * square if needed, publishes it, and creates SquareView.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int width = 0;
        private int height = 0;

        /**
         * The loading dialog is created here so that it exists before onPreExecute shows it.
         */
        public ImageLoadTask(Context context, int width, int height) {
            this.context = context;
            this.height = height;
            this.width = width;
            mProgressDialog = LoadingDialog.createWithMessage(context, context.getString(R.string.Please));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // API 29 and above load through the media id as a content Uri, older versions read the
            // file path; both cap the decode at the screen size from readIntentPhoto.
            if (mImagePath != null)
                if (Build.VERSION.SDK_INT >= 29) {
                    Uri imageUri = MediaUriUtils.toUri(mPhotoModel.mediaId, 1);
                    BitmapLoader bitmapLoader = new BitmapLoader(context);
                    mWorkBitmap = bitmapLoader.loadFromUri(requireContext(), imageUri, mMetrics.widthPixels, mMetrics.heightPixels);
                } else {
                    BitmapLoader bitmapLoader = new BitmapLoader(context);
                    mWorkBitmap = bitmapLoader.loadFromPath(mImagePath, mMetrics.widthPixels, mMetrics.heightPixels);
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the error check, so a failed load does not leave it
            // on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (mWorkBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            // Only upscaling happens, and the aspect ratio is kept. A photo narrower than the
            // square is stretched to its width, so 540x720 into a 1080 square gives 1080x1440.
            // Otherwise a photo shorter than the square is stretched to its height.
            if (mWorkBitmap.getWidth() < width) {
                int scaledWidth = width;
                int scaledHeight = (int) (scaledWidth / ((float) mWorkBitmap.getWidth() / mWorkBitmap.getHeight()));
                mWorkBitmap = Bitmap.createScaledBitmap(mWorkBitmap, scaledWidth, scaledHeight, false);
            } else if (mWorkBitmap.getHeight() < height) {
                int scaledHeight = height;
                int scaledWidth = (int) (((float) mWorkBitmap.getWidth() / mWorkBitmap.getHeight()) * scaledHeight);
                mWorkBitmap = Bitmap.createScaledBitmap(mWorkBitmap, scaledWidth, scaledHeight, false);
            }
            if (mWorkBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            // The loaded photo becomes the shared source in BitmapHolder and the starting
            // foreground. SquareView reads mCurrentBitmap's size in its constructor, so these
            // assignments must come first.
            BitmapHolder.sourceBitmap = mWorkBitmap;
            mSourceBitmap = BitmapHolder.sourceBitmap;
            mCurrentBitmap = mSourceBitmap;
            // The view is built at the container's square size and added as a child of the
            // container.
            mSquareView = new SquareView(getActivity(), width, height);
            mContainer.addView(mSquareView);
            // Draws the first blurred background square, in pattern mode.
            mSquareView.setSquareImage(0, false, mStrokeWidth);
        }
    }

    /**
     * Order matters here: readIntentPhoto supplies the metrics and path that the loader started by
     * initViews reads.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before initViews, because the posted runnable starts ImageLoadTask, which
        // decodes with mMetrics.
        readIntentPhoto();
        initViews();
        loadAdView();
        // Picks index 0 or 1 at random for the ad passed to the filter screen, and falls back to 0
        // when only one ad is loaded.
        int n = new Random().nextInt(2);
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            if (n >= AdManager.getInstance().getNativeAds().size()) {
                n = 0;
            }
            mNativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(n);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    /**
     * Handles two gallery results: a new background photo for the blur menu, and a background
     * photo that first has to be cropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Blur-menu pick: the photo is decoded on the main thread at screen size and replaces the
        // background source.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = MediaUriUtils.toUri(((PhotoModel) data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS").get(0)).mediaId, 1);
            mMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
            BitmapLoader bitmapLoader = new BitmapLoader(getActivity());
            Bitmap bitmap = bitmapLoader.loadFromUri(requireContext(), uri, mMetrics.widthPixels, mMetrics.heightPixels);
            mCroppedBitmap = bitmap;
            if (bitmap != null) {
                mWorkBitmap = bitmap;
                // Rebuilds the blurred square from the new mWorkBitmap, then refreshes the open
                // blur menu's preview with the same bitmap.
                mSquareView.setSquareImage(0, false, mStrokeWidth);
                mSquareView.invalidate();
                Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
                if (bottomFragment instanceof BlurFragment) {
                    ((BlurFragment) bottomFragment).loadPreview(mCroppedBitmap);
                }
            }
        }
        // Background-menu pick: the photo goes to a crop screen, and the cropped result arrives
        // later in onCropped.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_SAVE) {
            if (data == null) {
                return;
            }
            Uri uri = MediaUriUtils.toUri(((PhotoModel) data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS").get(0)).mediaId, 1);
            Bitmap bitmap = new BitmapLoader(getContext())
                    .loadFromUri(requireContext(), uri, DimensionUtils.getScreenWidth(requireContext()), DimensionUtils.getScreenHeight(requireContext()));
            if (bitmap == null) {
                return;
            }
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                    .add(R.id.content_main, FrameRectFragment.newInstance(bitmap, this, false))
                    .addToBackStack(FrameRectFragment.class.getSimpleName()).commit();
            // Assigned after the commit call, but before the crop result; onCropped then replaces
            // it with the cropped, scaled version.
            mWorkBitmap = bitmap;
        }
    }

    /**
     * Applies padding only to a selected TextItem; other item types return early.
     */
    @Override
    public void onPaddingChanged(int padding) {
        try {
            if (((mCollageView.getCurrentItem())).getType() != CollageItem.ItemType.TEXT)
                return;
            TextItem item = (TextItem) mCollageView.getCurrentItem();
            item.setPadding(padding);
            mCollageView.invalidate();
        } catch (
                NullPointerException e) {
            // no item selected
        }

    }

    /**
     * Each of these three closers clears mMenuBusy so that SquareView takes touches again, then
     * deselects the item and pops its menu.
     */
    @Override
    public void onStickerPickerDone() {
        mMenuBusy = false;
        clearTextSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCancel() {
        mMenuBusy = false;
        clearTextSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDone() {
        mMenuBusy = false;
        clearTextSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Clearing the shader first ensures that a plain colour replaces any pattern set by
     * onPatternSelected.
     */
    @Override
    public void onColorSelected(@ColorInt int color) {
        try {
            if (((mCollageView.getCurrentItem())).getType() != CollageItem.ItemType.TEXT)
                return;
            TextItem item = (TextItem) mCollageView.getCurrentItem();
            item.setShader(null);
            item.setColor(color);
            mCollageView.invalidate();
        } catch (
                NullPointerException e) {
            // no item selected
        }
    }

    /**
     * Changes the typeface of the selected item when that item is text.
     */
    @Override
    public void onFontChanged(Typeface typeface) {
        if (((mCollageView.getCurrentItem())).getType() != CollageItem.ItemType.TEXT)
            return;
        TextItem item = (TextItem) mCollageView.getCurrentItem();
        item.setTypeface(typeface);
        mCollageView.invalidate();
    }

    /**
     * Fills the text with a repeating bitmap pattern. The current item is cast without a type
     * check, so it must be a TextItem.
     */
    @Override
    public void onPatternSelected(String assetPath) {
        Bitmap bitmap = BitmapUtils.loadBitmap(getResources(), assetPath);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        TextItem item = (TextItem) mCollageView.getCurrentItem();
        item.setShader(shader);
        mCollageView.invalidate();
    }

    /**
     * Applies a new size to a selected TextItem; other item types are left unchanged.
     */
    @Override
    public void onTextSizeChanged(int textSize) {
        try {
            if (((mCollageView.getCurrentItem())).getType() != CollageItem.ItemType.TEXT)
                return;
            TextItem item = (TextItem) mCollageView.getCurrentItem();
            item.setTextSize(textSize);
            mCollageView.invalidate();
        } catch (
                NullPointerException e) {
            // no item selected
        }

    }

    public static final int MAX_TEXT_SIZE = 200;
    public static final int MAX_SPACING = 5;
    public static final int MIN_SPACING = 1;

    /**
     * The four nudge handlers move the selected sticker 5 pixels per tap, with direction codes 1
     * up, 2 down, 3 left and 4 right. Each handler casts, so the current item must be a
     * StickerItem.
     */
    @Override
    public void onNudgeLeft() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.nudge(3, -5F, 0F);
        mCollageView.invalidate();
    }

    @Override
    public void onNudgeRight() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.nudge(4, 5F, 0F);
        mCollageView.invalidate();
    }

    @Override
    public void onNudgeUp() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.nudge(1, 0F, -5F);
        mCollageView.invalidate();
    }

    @Override
    public void onNudgeDown() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.nudge(2, 0F, 5F);
        mCollageView.invalidate();
    }

    @Override
    public void onTextEntered(String allText, boolean isEditing) {
        addTextOverlay(allText, isEditing);
    }

    /**
     * Each tap rotates the selected sticker by 2 degrees in the given direction; the item must be
     * a StickerItem.
     */
    @Override
    public void onRotateLeft() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.rotate(-2F);
        mCollageView.invalidate();
    }

    @Override
    public void onRotateRight() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.rotate(2F);
        mCollageView.invalidate();
    }

    /**
     * Each tap scales the selected sticker by 5 percent: 1.05 to grow and 0.95 to shrink.
     */
    @Override
    public void onScaleUp() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.scale(1.05f);
        mCollageView.invalidate();
    }

    @Override
    public void onScaleDown() {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.scale(0.95f);
        mCollageView.invalidate();
    }

    /**
     * Both opacity callbacks add 20 to the slider value, so slider 0 still gives opacity 20 and
     * slider 80 gives 100.
     */
    @Override
    public void onStickerOpacityChanged(int selectedOpacity) {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.setOpacity(selectedOpacity + 20);
        mCollageView.invalidate();
    }

    @Override
    public void onOpacityChanged(int selectedOpacity) {
        StickerItem item = (StickerItem) mCollageView.getCurrentItem();
        item.setOpacity(selectedOpacity + 20);
        mCollageView.invalidate();
    }

    /**
     * Live preview from the cascade menu: it switches to tile mode with newCount + 1 nested
     * copies. For example, newCount 2 draws 3 copies.
     */
    @Override
    public void onCountChanged(int newCount) {
        // Tile mode needs a blurred square, so a size of 0 (no square) is raised to 1.
        if (mSizeValue == 0) mSizeValue = 1;
        mSpacingValue = newCount;
        mSquareView.tileCount = mSpacingValue + 1;
        mSquareView.setSquareImage(mSquareView.blockSize, true, mSizeValue);
        mSquareView.postInvalidate();
    }

    @Override
    public void onStickerPicked(String assetPath) {
        getActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        addStickerOverlay(assetPath);
    }

    /**
     * Sets mStickerEditing so that the next selection always opens a fresh menu, then closes
     * whichever item menu is open.
     */
    @Override
    public void onItemUnselected(CollageItem item) {
        mStickerEditing = true;
        // A text menu is popped and text editing stopped; a sticker picker or sticker editor is
        // only popped.
        Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (bottomFragment instanceof BottomMenuFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
            mCollageView.stopEditing();
            return;
        }
        if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerEditorFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Makes the bottom bar match the newly selected item. It first closes any background option
     * menu, then opens the sticker editor for stickers or the text menu for text, without stacking
     * a second copy of a menu that is already open.
     */
    @Override
    public void onItemSelected(CollageItem item, boolean isTextReEditable) {
        // Frame and blur menus are reverted to their committed state; the other background menus
        // are only closed.
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (bottomFragment != null && (bottomFragment instanceof PopularFragment
                || bottomFragment instanceof BlurFragment
                || bottomFragment instanceof SquareBackgroundFragment
                || bottomFragment instanceof CascadeFragment
                || bottomFragment instanceof FrameFragment)) {
            if (bottomFragment instanceof FrameFragment) {
                onCloseFrame();
            }
            if (bottomFragment instanceof BlurFragment) {
                onClose();
            }
            showTopBar();
        }
        // Sticker path: any picker or text menu left open from a direct switch between items is
        // popped first.
        if (item instanceof StickerItem) {
            if (!mStickerEditing) {
                if (bottomFragment instanceof StickerFragment || bottomFragment instanceof BottomMenuFragment) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
            // After an unselect the editor is always pushed, seeded with the sticker's opacity,
            // and the flag is reset.
            if (mStickerEditing) {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, StickerEditorFragment.newInstance(null, this, this, ((StickerItem) item).getOpacity()))
                        .addToBackStack(StickerEditorFragment.class.getSimpleName()).commit();
                mStickerEditing = false;
                return;
            }
            // Without an unselect, the editor is pushed only when it is not already the open menu.
            if (!(bottomFragment instanceof StickerEditorFragment)) {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, StickerEditorFragment.newInstance(null, this, this, ((StickerItem) item).getOpacity()))
                        .addToBackStack(StickerEditorFragment.class.getSimpleName()).commit();
            }
            mStickerEditing = false;
        } else if (item instanceof TextItem) {
            if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerEditorFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (mStickerEditing) {
                TextItem textItem = (TextItem) item;
                Fragment menuFragment = BottomMenuFragment.newInstance(R.id.collageview_square, this, this, this, this);
                Bundle args = new Bundle();
                // Re-editable text opens the menu collapsed, while other text opens it expanded.
                args.putBoolean("EXPAND_KEY", !isTextReEditable);
                args.putFloat("TEXT_SIZE", textItem.getTextSize());
                args.putFloat("PADDING_TEXT", textItem.getPadding());
                menuFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add
                                (R.id.square_bottombar, menuFragment)
                        .addToBackStack(BottomMenuFragment.class.getSimpleName()).commit();
                mStickerEditing = false;
                return;
            }
            // Without a prior unselect, the menu is added only if a text menu is not already at
            // the bottom bar.
            if (!(bottomFragment instanceof BottomMenuFragment)) {
                TextItem textItem = (TextItem) item;
                Fragment menuFragment = BottomMenuFragment.newInstance(R.id.collageview_square, this, this, this, this);
                Bundle args = new Bundle();
                args.putBoolean("EXPAND_KEY", !isTextReEditable);
                args.putFloat("TEXT_SIZE", textItem.getTextSize());
                args.putFloat("PADDING_TEXT", textItem.getPadding());
                menuFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, menuFragment)
                        .addToBackStack(BottomMenuFragment.class.getSimpleName()).commit();
            }
        }
    }

    /**
     * Resets an open text menu to state 0 when the keyboard closes on a text item.
     */
    @Override
    public void onItemKeyboardDismiss(CollageItem item) {
        if (item instanceof TextItem) {
            Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            if (bottomFragment instanceof BottomMenuFragment) {
                ((BottomMenuFragment) bottomFragment).setMenuState(0);
            }
        }
    }

    /**
     * Opens the text input screen with the item's current text and isEditing set to true, so
     * onTextEntered updates that item instead of adding one.
     */
    @Override
    public void onItemEdit(CollageItem item) {
        if (item instanceof TextItem) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, InputTextFragment.newInstance(this, ((TextItem) item).getText(), true))
                    .addToBackStack(InputTextFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onItemRemoved(CollageItem item) {
    }

    /**
     * Closes the menu that belongs to the dismissed item.
     */
    @Override
    public void onItemDismissed(CollageItem item) {
        Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (bottomFragment != null) {
            if (bottomFragment instanceof BottomMenuFragment) {
                mCollageView.stopEditing();
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerEditorFragment || bottomFragment instanceof OpacityFragment) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The loop keeps only the id of the last back-stack entry. That id decides how
                // many pops run: 0 pops one entry, 1 pops two, 2 pops three, and any other id pops
                // none.
                int topEntryId = 0;
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    topEntryId = fm.getBackStackEntryAt(i).getId();
                }
                switch (topEntryId) {
                    case 0:
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    case 1:
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    case 2:
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Passes the saved image Uri to SaveActivity as a string extra.
     */
    @Override
    public void onSaveRequested(Uri result) {
        Intent intent = new Intent(requireContext(), SaveActivity.class);
        intent.putExtra("save_img_file_path", result.toString());
        startActivity(intent);
    }

    /**
     * Dispatches the toolbar buttons. Option buttons hide the top bar and push their menu seeded
     * with committed values, while the overlay, filter and text tools open full screens.
     */
    @Override
    public void onClick(View v) {
        // Taps closer than 500 ms to the last accepted tap are ignored.
        if (isDoubleClick()) {
            return;
        }
        // Every button except sticker, text, exit and save counts towards ClickCounter.
        if (v.getId() != R.id.btn_square_sticker
                && v.getId() != R.id.btn_square_text
                && v.getId() != R.id.btn_square_exit
                && v.getId() != R.id.btn_square_save) {
            ClickCounter.count(20);
        }
        // f is the fragment in content_main and bottomFragment is the open bottom-bar menu; the
        // exit and save branches depend on both.
        Fragment f = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        switch (v.getId()) {
            // Opens the text input screen empty with isEditing false, so onTextEntered adds a new
            // item.
            case R.id.btn_square_text:
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_main, InputTextFragment.newInstance(this, null, false))
                        .addToBackStack(InputTextFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_square_sticker:
                if (bottomFragment instanceof BottomMenuFragment || bottomFragment instanceof StickerEditorFragment) onCancel(); // an item's menu closes first
                ArrayList<String> lstSticker = new ArrayList<String>();
                List<String> listSticker = new ArrayList<>();
                // Builds one thumbnail per sticker group from the first path of the keys sticker1
                // to sticker13, so ResourceMap.paths must contain all thirteen keys.
                for (int i = 1; i <= 13; i++) {

                    lstSticker.add(ResourceMap.paths.get("sticker" + i).get(0));
                }
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.square_bottombar, StickerFragment.newInstance(null, lstSticker, this, this, R.id.content_square))
                        .addToBackStack(StickerFragment.class.getSimpleName()).commit();
                break;
            // Opens the overlay editor on the current foreground; the result arrives in
            // onOverlayApplied and becomes the new mSourceBitmap.
            case R.id.btn_square_tools:
                Bundle bundle = new Bundle();
                bundle.putString("overlay", "TEXTURE");
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, OverlayEditFragment.newInstance(bundle, this, mCurrentBitmap))
                        .addToBackStack("OverlayOldFragment").commit();
                break;

            // The filter screen works on BitmapHolder.sourceBitmap, the photo as first loaded, and
            // receives the chosen native ad.
            case R.id.btn_square_filter:
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_square, FilterFragment.newInstance(BitmapHolder.sourceBitmap, this, mNativeAd))
                        .addToBackStack("SquareFragment").commit();
                break;
            case R.id.btn_square_exit:
                // With no menu open and this fragment in content_main, the exit dialog is shown.
                // With a menu open, exit closes the text and sticker menus instead. Background
                // option menus stay open.
                if (f != null) {
                    if (bottomFragment == null) {
                        if (f instanceof SquareFragment) {
                            AdDialogHelper.from(this).show(requireActivity().getSupportFragmentManager(), ExitDialog.class.getSimpleName());
                        }
                    } else {
                        if (bottomFragment instanceof BottomMenuFragment) {
                            mMenuBusy = false;
                            clearTextSelection();
                            requireActivity().getSupportFragmentManager().popBackStack();
                        }
                        // Same depth-based popping as onItemDismissed; leaving the sticker editor
                        // also clears mMenuBusy and the selection.
                        if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerEditorFragment || bottomFragment instanceof OpacityFragment) {
                            if (bottomFragment instanceof StickerEditorFragment) {
                                mMenuBusy = false;
                                clearTextSelection();
                            }
                            FragmentManager fm = requireActivity().getSupportFragmentManager();
                            int topEntryId = 0;
                            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                topEntryId = fm.getBackStackEntryAt(i).getId();
                            }
                            switch (topEntryId) {
                                case 0:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                case 1:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                case 2:
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case R.id.btn_square_save:
                // Clearing the selection and closing item menus before rendering keeps selection
                // frames and menu state out of the saved image.
                mCollageView.clearSelection();
                if (f != null) {
                    if (bottomFragment != null) {
                        if (bottomFragment instanceof BottomMenuFragment) {
                            mCollageView.stopEditing();
                            getActivity().getSupportFragmentManager().popBackStack();

                        }
                        if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerEditorFragment) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
                // Renders the full-size result on the main thread, then saves it in a background
                // task that is passed this fragment as its listener.
                new BitmapSaveTask(getActivity(), mSquareView.renderResult(), this).execute();
                break;
            case R.id.btn_square_bg:
                mMenuBusy = false;
                mTopBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                mTopBar.setVisibility(View.GONE);
                // Seeded with the committed size so that the menu opens at the current saved
                // state.
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, SquareBackgroundFragment.newInstance(this, this, this, this, mSavedSizeValue))
                        .addToBackStack(SquareBackgroundFragment.class.getSimpleName())
                        .commit();
                break;
            // Popular effects are applied the moment they are chosen, so this menu has no value to
            // revert.
            case R.id.btn_square_popular:
                mMenuBusy = false;
                mTopBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                mTopBar.setVisibility(View.GONE);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, PopularFragment.newInstance(this, this))
                        .addToBackStack(PopularFragment.class.getSimpleName())
                        .commit();
                break;
            // Switches between fitting the photo inside the square (mode 0) and filling it (mode
            // 1); both reset any pan, zoom or rotation.
            case R.id.btn_square_original:
                if (mOriginalShown) {
                    mSquareView.applyTransform(0);
                    mOriginalImage.setImageResource(R.drawable.ic_insquare);
                    mOriginalLabel.setText(getString(R.string.original));
                    mOriginalShown = false;
                } else {
                    mSquareView.applyTransform(1);
                    mOriginalImage.setImageResource(R.drawable.ic_original);
                    mOriginalLabel.setText(getString(R.string.insquare));
                    mOriginalShown = true;
                }
                break;
            // The blur menu receives the background source and the committed level.
            case R.id.btn_square_blur:
                mMenuBusy = false;
                mTopBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                mTopBar.setVisibility(View.GONE);
                // Opens the blur menu on the bottom bar.
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, BlurFragment.newInstance(this, mWorkBitmap, mSavedSizeValue))
                        .addToBackStack(PopularFragment.class.getSimpleName())
                        .commit();
                break;
            // Seeded with the committed frame index so that closing the menu returns to that
            // frame.
            case R.id.btn_square_frame:
                mMenuBusy = false;
                mTopBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                mTopBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, FrameFragment.newInstance(this, this, mSourceBitmap, mSavedFrameIndex))
                        .addToBackStack(FrameFragment.class.getSimpleName())
                        .commit();
                break;
            // Switches to tile mode right away, so the menu opens over a visible result.
            case R.id.btn_square_cascade:
                mMenuBusy = false;
                mTopBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
                mTopBar.setVisibility(View.GONE);
                // Tile mode needs a blurred square, so both the live and the committed size are
                // raised from 0 to 1.
                if (mSizeValue == 0) mSizeValue = 1;
                if (mSavedSizeValue == 0) mSavedSizeValue = 1;
                mSquareView.tileCount = mSpacingValue + 1;
                mSquareView.setSquareImage(mSquareView.blockSize, true, mSavedSizeValue);
                mSquareView.postInvalidate();
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .add(R.id.square_bottombar, CascadeFragment.newInstance(this, mSavedSizeValue, mSpacingValue))
                        .addToBackStack(CascadeFragment.class.getSimpleName())
                        .commit();
                break;
            default:
                break;
        }
    }

    /**
     * Closing and saving the popular menu both only hide it, because its effects are applied
     * immediately.
     */
    @Override
    public void onClosePopular() {
        showTopBar();
    }

    @Override
    public void onSavePopular() {
        showTopBar();

    }

    /**
     * Blur-menu close: reverts to the committed level.
     */
    @Override
    public void onClose() {
        applyPendingSize();
    }

    /**
     * Live blur preview that keeps tile mode if it is active. Level 0 is previewed as 1, but
     * mSizeValue stays 0, so a later save commits 0 and the next revert shows the tiled photo.
     */
    @Override
    public void onBlurChanged(int value) {
        mSizeValue = value;
        if (value == 0) {
            mSquareView.setSquareImage(mSquareView.blockSize, mSquareView.overlayMode == SquareView.MODE_TILES, 1);
            return;
        }
        mSquareView.setSquareImage(mSquareView.blockSize, mSquareView.overlayMode == SquareView.MODE_TILES, mSizeValue);
    }

    /**
     * Delegates to applyEffectMode with the chosen position.
     */
    @Override
    public void onPopularSelected(int position) {
        applyEffectMode(position);
    }

    /**
     * Takes an edited bitmap as the new photo, closes the editing screen, and rebuilds the
     * foreground with the active effects.
     */
    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        getActivity().getSupportFragmentManager().popBackStack();
        BitmapHolder.editedBitmap = bitmap;
        mSourceBitmap = bitmap;
        applyCurrentBitmap();
        mSquareView.invalidate();
    }

    /**
     * Same as onBitmapChanged but reads the edited bitmap from BitmapHolder instead of a
     * parameter.
     */
    @Override
    public void onSave(Bundle savedInstanceState) {
        mSourceBitmap = BitmapHolder.editedBitmap;
        applyCurrentBitmap();
        mSquareView.postInvalidate();
    }

    /**
     * The overlay editor's result becomes the photo that every effect rebuilds from.
     */
    @Override
    public void onOverlayApplied(Bitmap result) {
        mSourceBitmap = result;
        applyCurrentBitmap();
        mSquareView.invalidate();
    }

    /**
     * The cropped photo becomes the background.
     */
    @Override
    public void onCropped(Bitmap bitmap) {
        mSquareView.overlayMode = SquareView.MODE_NONE;
        // The background source is scaled to fit the view, while the tiled background below uses
        // the unscaled crop.
        mWorkBitmap = scaleToSquareView(bitmap);
        mSquareView.setBackgroundBitmap(0, bitmap);
        // With a committed level above 0, the blurred square is rebuilt from the new source in
        // pattern mode and covers the tiled background.
        if (mSavedSizeValue != 0) {
            mSquareView.setSquareImage(0, false, mSavedSizeValue);
            mSquareView.invalidate();
        }
        // Refreshes the open background menu so it reflects the new background.
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        if (bottomFragment instanceof SquareBackgroundFragment) {
            ((SquareBackgroundFragment) bottomFragment).refreshAdapter();
        }
    }

    /**
     * An asset background commits the current size first and then replaces the background source.
     */
    @Override
    public void onAssetSelected(String assetPath) {
        mSavedSizeValue = mSizeValue;
        mSquareView.overlayMode = SquareView.MODE_NONE;
        // May be null when the asset cannot be read.
        mWorkBitmap = loadAssetBitmap(assetPath);
        mSquareView.setBackgroundBitmap(0, mWorkBitmap);
        if (mSavedSizeValue != 0)
            mSquareView.setSquareImage(0, false, mSavedSizeValue);
    }

    /**
     * Starts the permission check for picking a new photo from the gallery.
     */
    @Override
    public void onPreviewClick() {
        checkStoragePermission();
    }

    /**
     * The background menu commits its size immediately, so there is nothing to revert when it
     * closes.
     */
    @Override
    public void onSizeSelected(int value) {
        mSizeValue = value;
        mSavedSizeValue = value;
        // Size 0 clears pattern and tile mode and tiles the photo itself as the background.
        if (mSizeValue == 0) {
            mSquareView.overlayMode = SquareView.MODE_NONE;
            mSquareView.setBackgroundBitmap(0, mWorkBitmap);
        } else {
            mSquareView.setSquareImage(0, false, mSizeValue);
        }
    }

    /**
     * Commits the cascade values; a size of 0 is committed as 1 because tile mode needs a blurred
     * square.
     */
    @Override
    public void onSaveCascade() {
        if (mSizeValue == 0) mSizeValue = 1;
        mSavedSizeValue = mSizeValue;
        mSavedSpacingValue = mSpacingValue;
        showTopBar();
    }

    /**
     * Cascade close: restores the committed size and spacing.
     */
    @Override
    public void onCloseCascade() {
        applyPendingSpacing();
    }

    /**
     * Opens the gallery; the result goes through the crop screen to onCropped.
     */
    @Override
    public void onBackgroundSelected() {
        openGallery(0, 1, REQUEST_EDIT_SAVE);
    }

    /**
     * The background menu's choices are already committed, so both save and close only hide it.
     */
    @Override
    public void onSaveBackground() {
        showTopBar();
    }

    @Override
    public void onCloseBackground() {
        showTopBar();
    }

    /**
     * Frame close: reverts to the committed frame.
     */
    @Override
    public void onCloseFrame() {
        restoreSavedFrame();
    }

    /**
     * Commits the live blur level and hides the menu.
     */
    @Override
    public void onSave() {
        mSavedSizeValue = mSizeValue;
        showTopBar();
    }

    /**
     * Frame save: the live index becomes the one restoreSavedFrame goes back to.
     */
    @Override
    public void onSaveFrame() {
        mSavedFrameIndex = mFrameIndex;
        showTopBar();
    }

    /**
     * Live frame preview; onSaveFrame commits it and onCloseFrame reverts it.
     */
    @Override
    public void onFrameSelected(int i) {
        mFrameIndex = i;
        mFrameApplied = true;
        List<String> thumbnails = new ArrayList<>();
        List<String> listFram = ResourceMap.paths.get("square_frame");
        if (listFram != null) {
            thumbnails.addAll(listFram);
        }
        // The index must be within the square_frame list.
        drawFrameOverlay(BitmapUtils.loadBitmap(requireActivity().getResources(), thumbnails.get(mFrameIndex)));
    }

    /**
     * Closes whatever panel is open. Option menus go through their own close handlers, so
     * uncommitted values revert. Item menus clear mMenuBusy and the selection. A filter screen in
     * content_square is popped.
     */
    @Override
    public void onPermissionGranted() {
        Fragment bf = requireActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
        Fragment contentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_square);
        // Only the open bottom-bar menu is handled; the content fragment is checked only when no
        // menu is open.
        if (bf != null) {
            if (bf instanceof PopularFragment) {
                showTopBar();
            } else if (bf instanceof BlurFragment) {
                applyPendingSize();
            } else if (bf instanceof SquareBackgroundFragment) {
                showTopBar();
            } else if (bf instanceof CascadeFragment) {
                applyPendingSpacing();
            } else if (bf instanceof FrameFragment) {
                restoreSavedFrame();
            } else if (bf instanceof StickerFragment) {
                mMenuBusy = false;
                clearTextSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (bf instanceof StickerEditorFragment) {
                mMenuBusy = false;
                clearTextSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (bf instanceof BottomMenuFragment) {
                mMenuBusy = false;
                clearTextSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (bf instanceof OpacityFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (contentFragment != null) {
            // Pops the filter screen when it sits in content_square.
            if (contentFragment instanceof FilterFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * A colour background switches to MODE_NONE so that onDraw fills the square with bgPaint.
     */
    @Override
    public void onBackgroundOptionSelected(int color) {
        mSquareView.overlayMode = SquareView.MODE_NONE;
        mSquareView.setBackgroundPaintColor(color);
        mSquareView.invalidate();
    }

    /**
     * Called from the exit dialog; it finishes the hosting activity.
     */
    @Override
    public void onExit() {
        getActivity().finish();
    }

    /**
     * Draws the editing canvas. A square region gets its background, an optional blurred square
     * with nested copies, the transformed photo, the frame overlay and snap guides, and white bars
     * are then painted outside the square. Touches pan, pinch and rotate the photo by changing
     * imageMatrix, and renderResult repeats the same drawing at output size.
     */
    class SquareView extends View {
        /**
         * MODE_NONE fills the square with bgPaint, MODE_PATTERN draws squareBitmap through
         * patternMatrix, and MODE_TILES draws it as well and adds nested copies into tileRects.
         */
        public static final int MODE_NONE = 0, MODE_PATTERN = 1, MODE_TILES = 2;
        public static final int FIT_SQUARE = 0, FIT_FILL = 1;
        /**
         * The output size is derived from SizeUtils.getScaledSize(FAKE_MAX) in renderResult.
         */
        private static final int FAKE_NONE = -1, FAKE_MAX = 2048;
        public static final int PAINT_NONE = -1;
        /**
         * Source region of squareBitmap copied into each nested tile; updateClipRect and
         * updateCropRect both write it.
         */
        Rect clipRect;
        /**
         * viewHeight is the drawable height and containerHeight the full height that the white
         * bars extend to.
         */
        int viewWidth, viewHeight, containerHeight;
        int squareWidth, squareHeight;
        Matrix tmpMatrix;
        Paint bitmapPaint;
        Paint bgPaint;
        Paint borderPaint;
        Paint guidePaint;
        Paint strokePaint;
        /**
         * Top-left corner of the square in view coordinates; every drawing position is offset by
         * it.
         */
        int offsetX, offsetY;
        /**
         * Guide lines through the photo centre in bitmap coordinates, plus reusable paths that
         * receive them mapped through imageMatrix.
         */
        Path guideV, guideH, guideVTransformed, guideHTransformed;
        Bitmap patternBitmap;
        Bitmap squareBitmap;
        Bitmap frameBitmap;
        Matrix imageMatrix;
        SquareBitmapHelper squareHelper;
        float baseWidth, baseHeight;
        Matrix patternMatrix;
        /**
         * Number of nested copies in tile mode; it must not exceed the four rectangles in
         * tileRects.
         */
        int tileCount;
        int fitMode;
        float lastX, lastY;
        /**
         * Current background mode, one of the MODE_ constants.
         */
        int overlayMode;
        float tileWidth, tileHeight;
        private RotationGestureDetector rotationHelper;
        /**
         * True while a rotation is held at a right angle; onDraw shows the dashed guides only
         * then.
         */
        boolean snapped;
        float[] touchPoint;
        PointF center;
        /**
         * Angle already applied during the current rotation gesture; it is reset to 0 when a
         * finger lifts.
         */
        float rotation;
        /**
         * Applies the gesture angle step by step, snapping the photo to 0, ±90 or ±180 degrees
         * within snapThreshold. getRotationDegrees reports the negative of the angle given to
         * postRotate, so posting rotation - degrees changes the measured angle by degrees -
         * rotation.
         */
        RotationGestureDetector.OnRotationListener rotationListener = new RotationGestureDetector.OnRotationListener() {
            @Override
            public void onRotation(RotationGestureDetector detector) {
                float degrees = detector.getAngle();
                float current = getRotationDegrees(imageMatrix);
                // When the photo already sits at a right angle and the gesture has moved less than
                // the threshold since the last applied step, no rotation is posted.
                if (current == 0 || current == 90 || current == 180 || current == -180 || current == -90) {
                    float snap = Math.abs(SquareView.this.rotation - degrees);
                    if (snap < snapThreshold) {
                        // already aligned: keep the angle and show the guides
                        snapped = true;
                        return;
                    }
                }
                // The predicted measured angle after this step is current - rotation + degrees; if
                // it is within the threshold of 0, degrees is replaced so the result lands exactly
                // there. For example, with current 2, rotation 0 and degrees 1, the prediction 3
                // is within 4, so degrees becomes -2; posting 0 - (-2) = 2 then moves the measured
                // angle from 2 to 0.
                float snap = Math.abs(current - SquareView.this.rotation + degrees);
                if (snap < snapThreshold) {
                    degrees = SquareView.this.rotation - current;
                    snapped = true;
                } else {
                    // The same test is repeated against 90, 180, -180 and -90, in that order, and
                    // the first match wins.
                    snap = Math.abs(90 - (current - SquareView.this.rotation + degrees));
                    if (snap < snapThreshold) {
                        degrees = SquareView.this.rotation + 90 - current;
                        snapped = true;
                    } else {
                        snap = Math.abs(180 - (current - SquareView.this.rotation + degrees));
                        if (snap < snapThreshold) {
                            degrees = SquareView.this.rotation + 180 - current;
                            snapped = true;
                        } else {
                            snap = Math.abs(-180 - (current - SquareView.this.rotation + degrees));
                            if (snap < snapThreshold) {
                                degrees = SquareView.this.rotation - 180 - current;
                                snapped = true;
                            } else {
                                snap = Math.abs(-90 - (current - SquareView.this.rotation + degrees));
                                if (snap < snapThreshold) {
                                    degrees = SquareView.this.rotation - 90 - current;
                                    snapped = true;
                                } else {
                                    // No right angle is near, so the raw gesture angle is used and
                                    // the guides are hidden.
                                    snapped = false;
                                }
                            }
                        }
                    }
                }
                // Rotates about the photo's mapped centre, not the touch point, by the difference
                // between the previous and the new gesture angle, then records the new angle.
                PointF currentCenter = getCenter();
                imageMatrix.postRotate(SquareView.this.rotation - degrees, currentCenter.x, currentCenter.y);
                SquareView.this.rotation = degrees;
                invalidate();
            }
        };
        /**
         * cellRects is the same array as tileRects, so applyOverlayBitmap and onDraw overwrite the
         * same four rectangles.
         */
        RectF[] tileRects, cellRects;
        /**
         * Snap tolerance in whole degrees; getRotationDegrees rounds to whole degrees before the
         * comparison.
         */
        float snapThreshold;
        float scaleFactor;
        /**
         * blockSize is fed back into setSquareImage on rebuilds; activePointer is -1 when no
         * finger is tracked.
         */
        private int blockSize = 14, activePointer = -1;
        private RectF bounds = new RectF();
        private RectF tempRect = new RectF();
        float[] mapPoint = new float[2];
        Matrix scratchMatrix = new Matrix();
        float[] matrixValues = new float[9];

        /**
         * Sets up the view for a w by h container. mCurrentBitmap must already be loaded, because
         * its size becomes baseWidth and baseHeight.
         */
        public SquareView(Context context, int w, int h) {
            super(context);
            overlayMode = MODE_NONE;
            strokePaint = new Paint();
            guideVTransformed = new Path();
            guideHTransformed = new Path();
            snapped = false;
            tileWidth = 120;
            tileHeight = 120;
            tileRects = new RectF[4];
            tileRects[0] = new RectF();
            tileRects[1] = new RectF();
            tileRects[2] = new RectF();
            tileRects[3] = new RectF();
            cellRects = tileRects;
            tileCount = 4;
            fitMode = FIT_SQUARE;
            clipRect = new Rect();
            touchPoint = new float[2];
            center = new PointF();
            scaleFactor = 1.0f;
            rotation = 0;
            snapThreshold = 4;


            viewWidth = w;
            // The drawable height excludes the bottom offset, while containerHeight keeps the full
            // height for the white bars.
            viewHeight = (int) (h - mBottomOffset);
            containerHeight = h;


            bitmapPaint = new Paint();
            imageMatrix = new Matrix();


            tmpMatrix = new Matrix();
            bitmapPaint.setColor(Color.WHITE);

            // The square side starts as the smaller dimension; updateViewSize recomputes it below
            // together with the offsets.
            squareWidth = squareHeight = Math.min(w, h);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            baseWidth = mCurrentBitmap.getWidth();
            baseHeight = mCurrentBitmap.getHeight();
            bounds.set(0, 0, baseWidth, baseHeight);
            // Dash length and gap scale with the view, so a 1080-wide view gets 9-pixel dashes; 5
            // is used only when the width is 0 or less.
            float stroke = viewWidth / 120f;
            if (stroke <= 0)
                stroke = 5f;
            strokePaint.setStrokeWidth(stroke);
            strokePaint.setPathEffect(new DashPathEffect(new float[]{stroke, stroke}, 0));
            guideV = new Path();
            guideH = new Path();
            // Sets the offsets and fits the photo inside the square, so the first frame shows the
            // whole photo centred.
            updateViewSize();

            // The scale detector is stored on the fragment field and receives every touch event
            // through onTouchEvent.
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            rotationHelper = new RotationGestureDetector(rotationListener);
            borderPaint = new Paint();
            borderPaint.setColor(Color.WHITE);
            guidePaint = new Paint();
            guidePaint.setColor(Color.YELLOW);
            guidePaint.setStrokeWidth(20f);
            patternMatrix = new Matrix();

            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(Color.WHITE);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            updateGuides();
        }

        public SquareView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Drops every processed effect at once by pointing mCurrentBitmap back at mSourceBitmap;
         * callers re-apply the effects they still want.
         */
        private void restoreOriginal() {
            mCurrentBitmap = mSourceBitmap;
            postInvalidate();
        }

        /**
         * Draws mCurrentBitmap into a rectangle inset from a new bitmap, over a filled rounded
         * rectangle with a drop shadow, which produces a border of width shadowRadius around the
         * photo.
         */
        private Bitmap createShadowedBitmap(int width, int height, float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor, int fillColor) {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The rect is inset by shadowRadius on every side and then by |dx| and |dy| on both
            // sides of their axis, which keeps the offset shadow inside the bitmap. For example,
            // 1000x800 with radius 15 and no offset gives a rect from 15 to 985 by 15 to 785.
            RectF rectF = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
            if (dy > 0) {
                rectF.top += dy;
                rectF.bottom -= dy;
            } else if (dy < 0) {
                rectF.top += Math.abs(dy);
                rectF.bottom -= Math.abs(dy);
            }
            if (dx > 0) {
                rectF.left += dx;
                rectF.right -= dx;
            } else if (dx < 0) {
                rectF.left += Math.abs(dx);
                rectF.right -= Math.abs(dx);
            }
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(fillColor);
            shadowPaint.setStyle(Paint.Style.FILL);
            // The shadow layer is skipped in the layout editor's preview.
            if (!isInEditMode()) {
                shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
            }
            // The photo is drawn into the same inset rect, so only the shadow and the uncovered
            // margin form the border.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawBitmap(mCurrentBitmap, null, rectF, shadowPaint);
            return result;
        }

        /**
         * Returns a copy of origin that maps every point to ratio times origin's result. For a
         * point p, this gives ratio times (L p + t) in total, where L is origin's linear part and
         * t its translation.
         */
        private Matrix scaleMatrix(Matrix origin, float ratio) {
            // Create a copy of the original matrix
            Matrix m = new Matrix(origin);

            // Scale the whole matrix, the translation included
            float[] scaleValues = new float[9];
            origin.getValues(scaleValues);
            float originalTx = scaleValues[2];
            float originalTy = scaleValues[5];
            // preScale scales the item's own geometry without touching the translation terms.
            m.preScale(ratio, ratio);
            Matrix translationScalingFix = new Matrix();
            // The translation is then moved from tx to tx * ratio; for example, tx 100 at ratio 2
            // ends at 200.
            translationScalingFix.setTranslate(originalTx * ratio - originalTx, originalTy * ratio - originalTy);
            m.postConcat(translationScalingFix);

            return m;
        }

        /**
         * Copies src onto white, then multiplies its alpha with four linear gradients so each edge
         * fades to transparent over length pixels. For example, with length 200 on a 1000-wide
         * bitmap, columns 0 to 200 ramp from clear to opaque and columns 800 to 1000 ramp back
         * out. Corners are faded by two gradients.
         */
        private Bitmap applyFadeEdges(int length, Bitmap src) {
            if (src == null || src.isRecycled()) {
                return src;
            }
            Bitmap processedBitmap;
            try {
                processedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception ex) {
                try {
                    processedBitmap = Bitmap.createBitmap(src.getWidth() / 2, src.getHeight() / 2, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    processedBitmap = Bitmap.createBitmap(src.getWidth() / 4, src.getHeight() / 4, Bitmap.Config.ARGB_8888);
                }
            }
            // White is drawn under the photo, so transparent pixels in src come out white before
            // the fade.
            Canvas canvas = new Canvas(processedBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            canvas.drawRect(rect, paint);
            canvas.drawBitmap(src, null, rect, paint);
            paint = new Paint();
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            // The transparent end of each gradient keeps white colour bits, so faded pixels blend
            // towards white rather than black.
            paint.setShader(new LinearGradient(0, 0, length, 0,
                    0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
            // DST_IN keeps the destination pixels and multiplies their alpha by the gradient's
            // alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, length, srcHeight, paint);
            paint.setShader(new LinearGradient(srcWidth - length, 0, srcWidth, 0,
                    0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(srcWidth - length, 0, srcWidth, srcHeight, paint);
            paint.setShader(new LinearGradient(0, 0, 0, length, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, srcWidth, length, paint);
            paint.setShader(new LinearGradient(0, srcHeight - length, 0, srcHeight, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(0, srcHeight - length, srcWidth, srcHeight, paint);
            return processedBitmap;
        }

        /**
         * Renders the final image at a fixed long side, independent of the screen. The ratio is
         * SizeUtils.getScaledSize(FAKE_MAX) divided by the square's long side; if that returns
         * 2048 and the square is 1024, the ratio is 2 and the output is 2048x2048.
         */
        private Bitmap renderResult() {
            bitmapPaint.setAntiAlias(true);
            float scaleOfSquareBitmap = (float) Math.max(squareHeight, squareWidth);
            // The ratio scales every view-space drawing call into the output bitmap.
            float ratio = SizeUtils.getScaledSize(FAKE_MAX) / scaleOfSquareBitmap;
            int newBtmWidth = (int) (squareWidth * ratio);
            int newBtmHeight = (int) (squareHeight * ratio);

            // A non-positive scaled size falls back to the on-screen square size.
            Bitmap bitmap = Bitmap.createBitmap(newBtmWidth > 0 ? newBtmWidth : squareWidth, newBtmHeight <= 0 ? squareHeight : newBtmHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.reset();
            // Translating by minus the offsets and then scaling maps the square's top-left corner
            // to (0,0) and its far corner to the output size, so the calls below can use the same
            // coordinates as onDraw.
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(ratio, ratio);
            canvas.setMatrix(matrix);
            // Background, blurred square and nested copies are drawn exactly as in onDraw, with
            // the same modes and tileRects.
            if (overlayMode == MODE_NONE) {
                canvas.drawRect(offsetX, offsetY, offsetX + squareWidth, offsetY + squareHeight, bgPaint);
            }
            if (squareBitmap != null && !squareBitmap.isRecycled()) {
                if (overlayMode == MODE_PATTERN || overlayMode == MODE_TILES) {
                    canvas.drawBitmap(squareBitmap, patternMatrix, bitmapPaint);
                    if (overlayMode == MODE_TILES) {
                        for (int count = 0; count < tileCount; count++) {
                            canvas.drawBitmap(squareBitmap, clipRect, tileRects[count], bitmapPaint);
                        }
                    }
                }
            }
            // The frame overlay is drawn whenever it exists, whereas onDraw also requires
            // mFrameApplied.
            canvas.drawBitmap(mCurrentBitmap, imageMatrix, bitmapPaint);
            if (mOverlayBitmap != null && !mOverlayBitmap.isRecycled()) {
                canvas.drawBitmap(mOverlayBitmap, imageMatrix, bitmapPaint);
            }
            Logger.log("newBtmWidth " + squareWidth);
            // Collage items are snapshotted with their matrices scaled by squareWidth divided by
            // the collage view's width, and then pass through the canvas matrix as well.
            buildItemLists(squareWidth);
            TextPaint textPaint = new TextPaint();
            // Stickers are drawn first with their saved opacity, then text items with their
            // colour, typeface and shader, so text always ends up above stickers.
            for (int i = 0; i < mStickerList.size(); i++) {
                final Paint stickerPaint = new Paint();
                stickerPaint.setAlpha(mStickerList.get(i).getAlpha());
                canvas.drawBitmap(mStickerList.get(i).getBitmap(),
                        mStickerList.get(i).getMatrix(), stickerPaint);
            }
            // Each text item is drawn from its bitmap using a paint that carries the item's
            // colour, typeface and shader.
            for (int count = 0; count < mStickerItems.size(); count++) {
                textPaint.setColor(mStickerItems.get(count).getPaint().getColor());
                textPaint.setTypeface(mStickerItems.get(count).getPaint().getTypeface());
                textPaint.setShader(mStickerItems.get(count).getPaint().getShader());
                canvas.drawBitmap(mStickerItems.get(count).getBitmap(),
                        mStickerItems.get(count).getMatrix(), textPaint);
            }
            return bitmap;
        }

        /**
         * Snapshots every collage item with its bitmap and a matrix scaled by toRatio; other item
         * types are skipped.
         */
        private void buildItemLists(int newBtmWidth) {
            final List<CollageItem> list = mCollageView.getListItem();
            mTextCollage = new StickerItem(mCollageView);
            // Both lists are cleared first, so repeated saves do not draw items twice.
            mStickerItems.clear();
            mStickerList.clear();
            for (int i = 0; i < list.size(); i++) {
                CollageItem item = list.get(i);
                if (item instanceof StickerItem) {
                    mStickerList.add(new StickerModel(item.getBitmap(),
                            scaleMatrix(item.getMatrix(), toRatio(newBtmWidth)), ((StickerItem) item).getOpacity()));
                } else if (item instanceof TextItem) {
                    mStickerItems.add(new TextModel(item.getBitmap(),
                            scaleMatrix(item.getMatrix(), toRatio(newBtmWidth)), ((TextItem) item).getPaintSettings()));
                }
            }
        }

        /**
         * Each guide passes through the photo centre and overhangs by a fifth of the photo's size
         * on each end. onDraw maps them through imageMatrix, so they turn with the photo.
         */
        private void updateGuides() {
            guideV.reset();
            guideH.reset();
            guideV.moveTo(baseWidth / 2f, -baseHeight / 5f);
            guideV.lineTo(baseWidth / 2f, baseHeight * 6f / 5f);
            guideH.moveTo(-baseWidth / 5f, baseHeight / 2f);
            guideH.lineTo(baseWidth * 6f / 5f, baseHeight / 2f);
        }

        /**
         * Ratio of the target width to the collage view's width; for example, 1080 over 1080 gives
         * 1.
         */
        private float toRatio(int newBtmWidth) {
            return newBtmWidth * 1.0f / mCollageView.getWidth();
        }

        public void toggleFitMode() {
            fitMode = fitMode == FIT_SQUARE ? FIT_FILL : FIT_SQUARE;
            updateViewSize();
        }

        /**
         * Maps the bitmap's centre through imageMatrix and reuses the same fields, so the frequent
         * gesture callbacks allocate nothing.
         */
        PointF getCenter() {
            if (center == null)
                center = new PointF();
            if (touchPoint == null)
                touchPoint = new float[2];
            touchPoint[0] = baseWidth / 2f;
            touchPoint[1] = baseHeight / 2f;
            imageMatrix.mapPoints(touchPoint);
            center.set(touchPoint[0], touchPoint[1]);
            return center;
        }

        /**
         * Reads the angle from the scale and skew-x terms and rounds it to whole degrees. Its sign
         * is the opposite of the angle passed to postRotate.
         */
        float getRotationDegrees(Matrix src) {
            src.getValues(matrixValues);
            double x = matrixValues[Matrix.MSCALE_X];
            double y = matrixValues[Matrix.MSKEW_X];
            double radians = Math.atan2(y, x);
            return (float) Math.round(radians * (180f / Math.PI));
        }

        /**
         * Tests the point against the axis-aligned bounds of the mapped photo. For a rotated photo
         * those bounds include corner areas outside the image.
         */
        public boolean containsPoint(float x, float y) {
            bounds.set(0, 0, baseWidth, baseHeight);
            mapPoint[0] = x;
            mapPoint[1] = y;
            // bounds is reset to the unmapped size before each test, because mapRect overwrites
            // it.
            imageMatrix.mapRect(bounds);
            if (bounds.contains(x, y))
                return true;
            return false;
        }

        /**
         * Scales the photo about its own centre rather than the pinch focus; both branches do the
         * same thing.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    // Each step's factor is clamped to 0.1 to 5, while repeated steps can still
                    // compound beyond that.
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF centerPoint = getCenter();
                    imageMatrix.postScale(scaleFactor, scaleFactor, centerPoint.x, centerPoint.y);
                    invalidate();
                } else {
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    PointF centerPoint = getCenter();
                    imageMatrix.postScale(scaleFactor, scaleFactor, centerPoint.x, centerPoint.y);
                    invalidate();
                }
                return true;
            }
        }

        /**
         * Builds the blurred background square from mWorkBitmap at blurLevel and selects tile or
         * pattern mode. Then patternMatrix is set to cover the square and clipRect is set to a
         * centred region.
         */
        public void setSquareImage(int requestedBlockSize, boolean tiles, int blurLevel) {
            if (squareHelper == null)
                squareHelper = new SquareBitmapHelper();
            // Choosing either mode means any tiled photo background in MODE_NONE is no longer
            // shown.
            if (tiles)
                overlayMode = SquareView.MODE_TILES;
            else
                overlayMode = SquareView.MODE_PATTERN;
            squareBitmap = squareHelper.createSquareBitmap(mWorkBitmap, requestedBlockSize, blurLevel);
            Logger.log("mBitmapSquare " + String.valueOf(mWorkBitmap) + "___ " + squareBitmap);
            // blockSize is read back after each build and later passed in again as the
            // requestedBlockSize argument.
            blockSize = squareHelper.getBlockSize();
            if (squareBitmap != null) {
                centerMatrix(patternMatrix, squareBitmap.getWidth(), squareBitmap.getHeight());
                // Here the clip comes from updateCropRect, while updateViewSize uses
                // updateClipRect; both write the same clipRect.
                updateCropRect(squareBitmap.getWidth(), squareBitmap.getHeight());
                postInvalidate();
            }
        }

        /**
         * Sets clipRect to the part of the w by h blurred square that the tiles copy.
         */
        void updateClipRect(float w, float h) {
            // FIT_SQUARE takes the centred square of the smaller side; 400x300 gives (50, 0, 350,
            // 300).
            if (fitMode == FIT_SQUARE) {
                float size = Math.min(w, h);
                int l = (int) ((w - size) / 2);
                int t = (int) ((h - size) / 2);
                clipRect.set(l, t, (int) (l + size), (int) (t + size));
            } else {
                // Otherwise the clip takes the photo's aspect. For a 2:1 photo and a 400x400
                // square, 2 is not below 1, so the height is 200 and the clip is (0, 100, 400,
                // 300).
                float ratio = baseWidth / baseHeight;
                int l, t, r, b;
                if (ratio < w / h) {
                    float width2 = ratio * h;
                    l = (int) ((w - width2) / 2);
                    t = 0;
                    r = (int) (width2 + l);
                    b = (int) h;
                } else {
                    float height2 = w / ratio;
                    l = 0;
                    t = (int) ((h - height2) / 2);
                    r = (int) w;
                    b = (int) (height2 + t);
                }
                clipRect.set(l, t, r, b);
            }
        }

        /**
         * Sets clipRect to the largest centred region of the aspect given by mFrameScaleX and
         * mFrameScaleY.
         */
        void updateCropRect(float w, float h) {
            float wf;
            float hf;
            // With both factors at 1, a 400x300 input fails this test, so the width becomes 300
            // and the clip is (50, 0, 350, 300).
            if ((mFrameScaleX * w / mFrameScaleY) < h) {
                hf = mFrameScaleX * w / mFrameScaleY;
                wf = w;
            } else {
                wf = mFrameScaleY * h / mFrameScaleX;
                hf = h;
            }
            int l = (int) ((w - wf) / 2);
            int t = (int) ((h - hf) / 2);
            clipRect.set(l, t, (int) (l + wf), (int) (t + hf));

        }

        public void cropBitmap(int x1, int y1, int x2, int y2) {
            Bitmap src = mCurrentBitmap;
            if (x2 > baseWidth) {
                x2 = (int) baseWidth;
            }
            if (y2 > baseHeight) {
                y2 = (int) baseHeight;
            }
            int w = x2 - x1;
            if (w <= 0) return;
            int h = y2 - y1;
            if (h <= 0) return;
            if (Build.VERSION.SDK_INT < 12) {
                mCurrentBitmap = SquareBitmapHelper.cropBitmap(src, x1, y1, w, h, false);
            } else {
                mCurrentBitmap = Bitmap.createBitmap(src, x1, y1, w, h);
            }
            if (src != mCurrentBitmap) {
                src.recycle();
            }
            baseHeight = mCurrentBitmap.getHeight();
            baseWidth = mCurrentBitmap.getWidth();
            bounds.set(0, 0, baseWidth, baseHeight);
            updateViewSize();
            updateGuides();
            applyTransform(0);
        }

        /**
         * Draws, in this order: background, blurred square, nested copies, photo, frame overlay,
         * guides, and finally the white bars that cover everything outside the square.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // Integer division: a 1080 square gives a tile unit of 270.
            tileWidth = squareWidth / 4;
            tileHeight = squareHeight / 4;
            if (overlayMode == MODE_NONE) {
                canvas.drawRect(offsetX, offsetY, offsetX + squareWidth, offsetY + squareHeight, bgPaint);
            }
            if (overlayMode == MODE_TILES) {
                // Each nested copy is inset by one more step of tileWidth / (tileCount + 1). For a
                // 1080 square and 4 copies the step is 270 / 5 = 54, so the insets are 54, 108,
                // 162 and 216.
                float w = tileWidth / (tileCount + 1);
                float h = tileHeight / (tileCount + 1);
                for (int c = 0; c < tileCount; c++) {
                    int count = c + 1;
                    tileRects[c].set(offsetX + count * w, offsetY + count * h, offsetX + squareWidth - count * w, offsetY + squareHeight - count * h);
                }
            }
            // The full blurred square is drawn first, then each rectangle receives the clipRect
            // part of it, giving the nested copies.
            if (squareBitmap != null && !squareBitmap.isRecycled()) {
                if (overlayMode == MODE_PATTERN || overlayMode == MODE_TILES) {
                    canvas.drawBitmap(squareBitmap, patternMatrix, bitmapPaint);
                    if (overlayMode == MODE_TILES) {
                        for (int i = 0; i < tileCount; i++) {
                            canvas.drawBitmap(squareBitmap, clipRect, tileRects[i], bitmapPaint);
                        }
                    }
                }
            }
            canvas.drawBitmap(mCurrentBitmap, imageMatrix, bitmapPaint);
            // The frame overlay is drawn with the photo's matrix, so it stays aligned with the
            // photo.
            if (mFrameApplied) {
                canvas.drawBitmap(mOverlayBitmap, imageMatrix, bitmapPaint);
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.drawBitmap(frameBitmap, imageMatrix, bitmapPaint);
            }
            // Guides are mapped through imageMatrix each frame, so they follow the current pan,
            // zoom and rotation.
            if (snapped) {
                guideV.transform(imageMatrix, guideVTransformed);
                guideH.transform(imageMatrix, guideHTransformed);
                canvas.drawPath(guideVTransformed, strokePaint);
                canvas.drawPath(guideHTransformed, strokePaint);
            }
            // Four white bars cover the area around the square, hiding any part of the photo
            // panned past its edges.
            canvas.drawRect(0, 0, viewWidth, offsetY, borderPaint);
            canvas.drawRect(offsetX, offsetY + squareHeight, viewWidth, containerHeight, borderPaint);
            canvas.drawRect(0, 0, offsetX, containerHeight, borderPaint);
            canvas.drawRect(offsetX + squareWidth, offsetY, viewWidth, containerHeight, borderPaint);

        }

        /**
         * Pans the photo with one finger and feeds the scale and rotation detectors. Touches are
         * ignored while a text or sticker menu is open.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no menu open the block is lifted; with a text or sticker menu it is set; any
            // other menu leaves it unchanged.
            Fragment bottomFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
            if (bottomFragment == null) {
                mMenuBusy = false;
            } else if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerEditorFragment
                    || bottomFragment instanceof OpacityFragment || bottomFragment instanceof BottomMenuFragment) {
                Logger.log("onTouchEvent " + bottomFragment + "__" + mMenuBusy);
                mMenuBusy = true;
            }
            // The event is consumed so it goes no further, but the photo does not move.
            if (mMenuBusy) {
                return true;
            }
            Logger.log("onTouchEvent ");
            // Both detectors see every event, so a two-finger gesture can scale and rotate at
            // once.
            mScaleDetector.onTouchEvent(event);
            rotationHelper.onTouchEvent(event);
            final int action = event.getAction();
            int id = action & MotionEvent.ACTION_MASK;
            switch (id) {
                case MotionEvent.ACTION_DOWN: {
                    float x, y;
                    x = event.getX();
                    y = event.getY();
                    // A touch that starts outside the photo returns false, so the rest of that
                    // gesture is not delivered and no drag begins.
                    if (containsPoint(x, y)) {
                        lastX = x;
                        lastY = y;
                        activePointer = event.getPointerId(0);
                    } else {
                        return false;
                    }
                    break;
                }
                // Lifting any finger resets the rotation state, so the next rotation starts from 0
                // again.
                case MotionEvent.ACTION_POINTER_UP:
                    snapped = false;
                    rotation = 0;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    // If the tracked finger lifted, tracking switches to the other of the first
                    // two pointers so the pan does not jump.
                    if (pointerId == activePointer) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        activePointer = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x, y;
                    try {
                        // An activePointer that is not in the event gives an invalid index; the
                        // exception is caught and that move is skipped.
                        final int pointerIndex1 = event.findPointerIndex(activePointer);
                        x = event.getX(pointerIndex1);
                        y = event.getY(pointerIndex1);
                        imageMatrix.postTranslate(x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Ending the gesture hides the guides and stops tracking any finger.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    snapped = false;
                    activePointer = -1;
                    break;
            }
            postInvalidate();
            return true;
        }

        /**
         * Sets matrix so that a width by height bitmap covers the whole square, centred and
         * cropped on its longer axis. For example, 400x300 in a 1080 square uses scale max(2.7,
         * 3.6) = 3.6, giving 1440x1080 shifted left by 180.
         */
        void centerMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            // Using max rather than min makes the result cover the square instead of fitting
            // inside it.
            float scale = Math.max((float) squareWidth / width, (float) squareHeight / height);
            float l = offsetX + (squareWidth - width * scale) / 2;
            float t = offsetY + (squareHeight - height * scale) / 2;
            Log.d("setMatrixCenter ", " " + l + "__" + t);
            matrix.postScale(scale, scale);
            matrix.postTranslate(l, t);
        }

        /**
         * Fades the edges of the current foreground, or restores the plain photo when asked to.
         */
        public void applyEdgeFade(int length, boolean restoreOriginal) {
            if (restoreOriginal) {
                this.restoreOriginal();
                return;
            }
            // Works on the current foreground, which may already carry a border or layers; this is
            // why the order of applyEffectMode calls decides how the effects stack.
            Bitmap processedBitmap = applyFadeEdges(length, mCurrentBitmap);
            mCurrentBitmap = processedBitmap;
            this.postInvalidate();
        }

        /**
         * Redraws resultBitmap as four nested copies on a transparent bitmap of the same size and
         * makes that the foreground; with removeFilter it only restores the plain photo.
         */
        public void applyOverlayBitmap(Bitmap resultBitmap, boolean removeFilter) {
            if (removeFilter) {
                this.restoreOriginal();
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The inset step comes from the on-screen square size. For example, 1080 gives 270 / 6
            // = 45, so the copies are inset 0, 45, 90 and 135 on each side.
            final float width = squareWidth / 4;
            final float height = squareHeight / 4;
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setAntiAlias(true);
            canvas.drawRect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), paint);
            RectF rectF = new RectF();
            rectF.set(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            float w = width / 6;
            float h = height / 6;
            // Writes into cellRects, which are the same rectangles onDraw later overwrites for
            // tile mode.
            for (int count = 0; count < 4; count++) {
                cellRects[count].set(count * w, count * h, resultBitmap.getWidth() - count * w, resultBitmap.getHeight() - count * h);
            }
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                for (int c = 0; c < 4; c++) {
                    canvas.drawBitmap(resultBitmap, null, cellRects[c], new Paint());
                }
            }
            mCurrentBitmap = bitmap;
            this.postInvalidate();
        }

        void setPatternRes(int res) {
            if (bgPaint == null) {
                bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setColor(Color.WHITE);
            }
            if (res == PAINT_NONE) {
                bgPaint.setShader(null);
                bgPaint.setColor(Color.WHITE);
                postInvalidate();
                return;
            }
            patternBitmap = BitmapFactory.decodeResource(getResources(), res);
            if (patternBitmap != null) {
                bgPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            postInvalidate();
        }

        /**
         * Tiles a prepared copy of bitmap across bgPaint, which shows in MODE_NONE. An id of
         * PAINT_NONE resets the paint to white, and a null or recycled bitmap leaves it unchanged.
         */
        void setBackgroundBitmap(int id, Bitmap bitmap) {
            Bitmap resultBitmap = BitmapUtilsSquare.prepareBackground(bitmap);
            if (bgPaint == null) {
                bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setColor(Color.WHITE);
            }
            // Every caller here passes id 0, so this reset branch runs only for PAINT_NONE.
            if (id == PAINT_NONE) {
                bgPaint.setShader(null);
                bgPaint.setColor(Color.WHITE);
                postInvalidate();
                return;
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            bgPaint.setAntiAlias(true);
            // The prepared bitmap repeats in both directions across the square.
            patternBitmap = resultBitmap;
            bgPaint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

            postInvalidate();
        }

        /**
         * Sets a plain background colour.
         */
        void setBackgroundPaintColor(int color) {
            if (bgPaint == null) {
                bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            // The shader is cleared so the colour is not hidden by an earlier pattern.
            bgPaint.setShader(null);
            bgPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Sets the photo transform: mode 0 fits inside the square, 1 fills it, 2 and 3 rotate by
         * 90 and -90 degrees about the photo centre, and 4 and 5 mirror horizontally and
         * vertically. Other values only redraw.
         */
        public void applyTransform(int mode) {
            PointF center = getCenter();
            if (mode == 0) {
                imageMatrix.reset();
                // For example, a 2000x1000 photo in a 1000 square at offset (0, 200) gets scale
                // 0.5, which makes it 1000x500 placed at (0, 450).
                float scale = Math.min((float) squareWidth / baseWidth, (float) squareHeight / baseHeight);
                float arranged_l = offsetX + (squareWidth - baseWidth * scale) / 2;
                float arranged_t = offsetY + (squareHeight - baseHeight * scale) / 2;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(arranged_l, arranged_t);
            } else if (mode == 1) {
                // Fills the square, cropping the longer side, using the same logic as the blurred
                // square.
                centerMatrix(imageMatrix, baseWidth, baseHeight);
            } else if (mode == 3) {
                // Rotations and mirrors are posted on top of the current matrix, so they combine
                // with any pan or zoom.
                imageMatrix.postRotate(-90, center.x, center.y);
            } else if (mode == 2) {
                imageMatrix.postRotate(90, center.x, center.y);
            } else if (mode == 4) {
                // A scale of -1 on one axis about the centre mirrors the photo in place.
                imageMatrix.postScale(-1, 1, center.x, center.y);
            } else if (mode == 5) {
                imageMatrix.postScale(1, -1, center.x, center.y);
            }
            postInvalidate();
        }

        /**
         * Adds a white border of strokeWidth with a dark grey shadow. For example, stroke 15 on a
         * 1000x800 foreground places the photo in a 970x770 area. A strokeWidth of 0 or
         * removeEffect restores the plain photo.
         */
        public void applyBorder(int strokeWidth, boolean removeEffect) {
            if (strokeWidth > 0 && !removeEffect) {
                if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                    mFlipBitmap = createShadowedBitmap(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight(), 0, strokeWidth, 0, 0, Color.DKGRAY, Color.WHITE);
                }
                // If mCurrentBitmap is null or recycled, the previously built bordered bitmap is
                // used again.
                mCurrentBitmap = mFlipBitmap;
                this.postInvalidate();
                return;
            }
            // Removing the border resets to mSourceBitmap, which drops any other effect as well.
            this.restoreOriginal();
        }

        /**
         * Recomputes the square size and offsets, refits the photo and re-centres the blurred
         * square. Any pan, zoom or rotation is lost.
         */
        public void updateViewSize() {
            if (fitMode == FIT_SQUARE) {
                // FIT_SQUARE uses the smaller view side as the square side.
                squareHeight = squareWidth = Math.min(viewWidth, viewHeight);
            } else if (fitMode == FIT_FILL) {
                // FIT_FILL gives the square the photo's aspect, so a 2000x1000 photo in a
                // 1080x1080 view gets 1080x540.
                float scale = Math.min((float) viewWidth / baseWidth, (float) viewHeight / baseHeight);
                squareWidth = (int) (baseWidth * scale);
                squareHeight = (int) (baseHeight * scale);
            }
            // Offsets centre the square; for example, a 1080x540 square in a 1080x1080 view with
            // mTopOffset 0 gives offsets (0, 270).
            offsetX = Math.abs(viewWidth - squareWidth) / 2;
            Log.d("setViewSize ", " " + offsetX + "__" + viewWidth + "___" + squareWidth);
            // mTopOffset shifts the square down by the same amount in every drawing call.
            offsetY = (int) (mTopOffset + Math.abs(viewHeight - squareHeight) / 2);
            Log.d("setViewSize ", " 11111111 " + offsetY + "__" + viewHeight + "___" + squareHeight + "__" + mTopOffset);
            float scale = Math.min((float) squareWidth / baseWidth, (float) squareHeight / baseHeight);
            float arranged_l = offsetX + (squareWidth - baseWidth * scale) / 2;
            float arranged_t = offsetY + (squareHeight - baseHeight * scale) / 2;
            // The photo matrix is rebuilt from scratch to fit inside the square, centred.
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(arranged_l, arranged_t);
            updateGuides();
            // The blurred square is re-centred for the new size, and its tile clip is recomputed
            // with updateClipRect.
            if (squareBitmap != null && !squareBitmap.isRecycled()) {
                centerMatrix(patternMatrix, squareBitmap.getWidth(), squareBitmap.getHeight());
                updateClipRect(squareBitmap.getWidth(), squareBitmap.getHeight());
            }
            invalidate();
        }
    }
}
