/*
 * Runs a single-photo editing screen. The photo is loaded at display size and shown in photoView,
 * with a CollageView on top that holds movable sticker and text items. Tool fragments such as
 * filter, edit, flare, overlay, mirror, splash and blur are added over this fragment in
 * content_main. Each reports back through a listener callback that replaces photoBitmap and
 * BitmapHolder.currentBitmap and then re-runs layoutCollage. Selecting or unselecting a collage
 * item pushes or pops a menu fragment in container_menu_bottom, and the returnedFromMenu flag
 * links the two events. On save, renderComposite redraws the photo plus every sticker and text
 * bitmap at the photo's own pixel size and hands the result to BitmapSaveTask.
 */
package dallavan.com.photoblender.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import dallavan.com.lib_filter.filter.PhotoEditFilterFragment;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.adapter.sticker.LibraryAdapter;
import dallavan.com.photoblender.adapter.sticker.StickerGridAdapter;
import dallavan.com.photoblender.adapter.text.TextColorAdapter;
import dallavan.com.photoblender.custom.text.CollageItem;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.sticker.OpacityFragment;
import dallavan.com.photoblender.sticker.StickerEditorFragment;
import dallavan.com.photoblender.text.BottomMenuFragment;
import dallavan.com.photoblender.text.TextSettingFragment;
import dallavan.com.photoblender.text.TextSizeFragment;
import dallavan.com.photoblender.data.BitmapHolder;
import dallavan.com.photoblender.model.StickerModel;
import dallavan.com.photoblender.model.TextModel;
import dallavan.com.photoblender.ui.dialog.LoadingDialog;
import dallavan.com.photoblender.ui.mirror.MirrorState;
import dallavan.com.photoblender.utils.AdDialogHelper;
import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.utils.BitmapSaveTask;
import dallavan.com.photoblender.utils.BitmapUtils;
import com.lib.collageview.utils.Logger;
import dallavan.com.photoblender.utils.MediaUriUtils;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.dallavan.core.ClickCounter;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import editor.lib.common.ResourceMap;
import editor.lib.common.loader.BitmapLoader;
import editor.lib.common.dialog.exit.ExitDialog;

/**
 * Every child fragment created here gets this instance as its listener, so all tool results, menu
 * actions and collage item events come back through the overrides below.
 */
public class PhotoEditFragment extends BasePermissionFragment implements
        View.OnClickListener, StickerGridAdapter.StickerItemListener,
        CollageItem.CollageItemListener, LibraryAdapter.LibraryItemListener, OpacityFragment.OnOpacityChangeListener,
        TextSettingFragment.OnTextSettingListener, TextColorAdapter.TextColorListener,
        SplashFragment.SplashListener, BlurFragment.OnBlurListener,
        MirrorFragment.MirrorListener,
        FlareFragment.SaveListener, PhotoEditFilterFragment.OnFilterListener, EditFragment.EditListener, AdDialogHelper.AdDialogListener, BitmapSaveTask.OverlayListener,
        StickerFragment.StickerListener, OverlayEditFragment.OverlayResultListener, TextSizeFragment.OnTextChangeListener
        , InputTextFragment.TextInputListener,StickerEditorFragment.OnDoneListener,  BottomMenuFragment.BottomMenuListener {

    private int photoType = 0;
    /**
     * Set to false when most tool buttons are clicked in onClick; the overlay button leaves it
     * unchanged.
     */
    public boolean transitionPending;
    /**
     * Overwritten with each category's list while the sticker button builds its icons, so
     * afterwards it holds the list for the thirteenth category.
     */
    private List<String> categoryStickers = new ArrayList<>();

    /**
     * Working photo that the tools replace. Its pixel size sets the output canvas in
     * renderComposite and the numerator of getPhotoScale.
     */
    private Bitmap photoBitmap;

    private String savedPath;
    private String funFragmentName;
    /**
     * Created by the LoadPhotoTask constructor, shown in onPreExecute, and dismissed either in
     * onPostExecute or in onPause, which also sets it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Content URI built from photoModel.id in loadPhoto and saved under "img_path" so that the
     * reset button can read it back.
     */
    private Uri imageUri;
    private ImageView photoView;

    /**
     * Screen size in pixels. LoadPhotoTask and the reset action use its width and height as the
     * load bounds, so it must be measured before either runs.
     */
    private DisplayMetrics displayMetrics;
    private StickerItem scratchSticker;
    /**
     * Gains one decoded bitmap for each sticker that addSticker accepts.
     */
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    private TextView titleText;
    /**
     * Gains each TextItem that openTextEditor creates for new text.
     */
    private ArrayList<TextItem> textItems = new ArrayList<>();
    private PhotoModel photoModel;
    private LinearLayoutCompat splashButton, blurButton, mirrorButton, extraButton;
    private HorizontalScrollView toolScrollView;
    private FrameLayout photoContainer;
    private RelativeLayout topBar;
    private FunctionActivity activity;
    private UnifiedNativeAd nativeAd;
    /**
     * Rebuilt by collectCollageItems before each render. Entries carry matrices already scaled
     * from view coordinates to photo pixels.
     */
    private ArrayList<StickerModel> stickers = new ArrayList<>();
    private ArrayList<TextModel> textModels = new ArrayList<>();
    private CollageView collageView;
    private RelativeLayout libraryContainer;
    private LinearLayout optionsBar;
    /**
     * Time of the last click that isRapidClick accepted. Rejected clicks do not change it.
     */
    private long lastClickTime = 0;
    /**
     * Set to true by onItemUnselected. onItemSelected reads it to open the item's menu even if the
     * menu slot still reports an old fragment, then clears it. openTextEditor also clears it.
     */
    private boolean  returnedFromMenu = false;

    /**
     * Adds a sticker to the canvas; at most 18 are allowed.
     */
    private void addSticker(String result) {
        // The limit counts only the stickers already on the canvas. With 17 present the check
        // passes and an 18th is added; with 18 present the toast is shown and nothing changes.
        if(countStickers()<=17){
            StickerItem sticker = new StickerItem(collageView);
            sticker.setListener(this);
            stickerBitmaps.add(BitmapUtils.loadBitmap(getResources(),result));
            sticker.setBitmap(BitmapUtils.loadBitmap(getResources(), result));
            collageView.addItem(sticker);
            // Records the new sticker's starting opacity globally, as onOpacityChanged does later.
            AppConfig.stickerOpacity = sticker.getOpacity();
            collageView.invalidate();
        }
        else Toast.makeText(requireContext(), "18 sticker max", Toast.LENGTH_SHORT).show();

    }

    /**
     * Text items are not counted, so they never use up the sticker limit.
     */
    private int countStickers() {
        int count = 0;
        for (CollageItem item : collageView.getListItem()) {
            if (item instanceof StickerItem) {
                count++;
            }
        }
        return count;
    }


    /**
     * Collects the items first so that stickers and textModels match the canvas right now. The
     * photo is drawn at full alpha, then every sticker in collage order, then every text bitmap,
     * so in the saved image text always covers stickers whatever their order on screen.
     */
    private Bitmap renderComposite() {
        collectCollageItems();
        Bitmap resultBitmap;
        TextPaint paint = new TextPaint();
        Paint bitmapPaint = new Paint() ;
        bitmapPaint.setAntiAlias(true);
        // setFlags replaces the whole flag set, leaving only anti-aliasing on this paint.
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        resultBitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(resultBitmap);
        // Adds bitmap filtering to every draw on this canvas, which smooths the sticker and text
        // bitmaps as their matrices scale them up.
        contentCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG));
        contentCanvas.drawBitmap(photoBitmap, 0, 0, bitmapPaint);
        for (int i = 0; i < stickers.size(); i++) {
            // The alpha stays on the shared paint from one sticker to the next, so each sticker
            // must set its own before it is drawn.
            bitmapPaint.setAlpha(stickers.get(i).getAlpha());
            contentCanvas.drawBitmap(stickers.get(i).getBitmap(),stickers.get(i).getMatrix(),bitmapPaint);
        }

        for (int i = 0; i < textModels.size(); i++) {
            // setColor also sets the paint's alpha from the color's alpha byte, and drawBitmap
            // applies that alpha to the text bitmap.
            paint.setColor(textModels.get(i).getPaint().getColor());
            paint.setTypeface(textModels.get(i).getPaint().getTypeface());
            paint.setShader(textModels.get(i).getPaint().getShader());
            contentCanvas.drawBitmap(textModels.get(i).getBitmap(),textModels.get(i).getMatrix(),paint);
        }
        return resultBitmap;
    }


    // Scales the matrix while keeping its translation proportional to the scale.
    private Matrix scaleMatrix(Matrix originalMatrix, float scaleFactor) {
        // The original matrix is left unchanged; the work is done on a copy.
        Matrix scaledMatrix = new Matrix(originalMatrix);
        float[] matrixValues = new float[9];
        originalMatrix.getValues(matrixValues);

        float translateX = matrixValues[2];
        float translateY = matrixValues[5];
        // preScale scales the item in its own space and leaves the translation alone. The
        // translate added next moves the offset from t to s*t. For an affine matrix this equals
        // scaling the whole view-to-bitmap mapping about the origin. Example: s = 2 and an item
        // translated to (100, 40) ends up at (200, 80) on the photo, at twice the size.
        scaledMatrix.preScale(scaleFactor, scaleFactor);

        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate((scaleFactor * translateX) - translateX, (scaleFactor * translateY) - translateY);

        scaledMatrix.postConcat(translateMatrix);

        return scaledMatrix;
    }

    /**
     * Only hides buttons and never shows them again, so calling it after each tool result keeps
     * the same layout. Type 6 leaves mirror, type 8 leaves splash, and type 3 leaves blur. Any
     * other value, including the 0 that getInt returns for a missing key, changes nothing.
     */
    private void updateMenuVisibility() {
        if (getArguments() != null) {
            int type = getArguments().getInt("photo_type");
            switch (type) {
                case 6:
                    splashButton.setVisibility(View.GONE);
                    blurButton.setVisibility(View.GONE);
                    titleText.setText(R.string.mirror);
                    break;
                case 8:
                    mirrorButton.setVisibility(View.GONE);
                    blurButton.setVisibility(View.GONE);
                    titleText.setText(R.string.splash);
                    break;
                case 3:
                    mirrorButton.setVisibility(View.GONE);
                    splashButton.setVisibility(View.GONE);
                    titleText.setText(R.string.blur);
                    break;
            }
        }
    }

    /**
     * Needs getView(), so it must run from onViewCreated or later. With one or two cached ads it
     * always shows index 0. With three or more it picks index 0 or 1 at random.
     */
    private void showAdView() {
        int random=new Random().nextInt(2);
        if(AdManager.getInstance().getNativeAds().isEmpty()){
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }else {
            UnifiedNativeAd nativeAd;
            if(AdManager.getInstance().getNativeAds().size()<3){
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            }else {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(random);
            }
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                bindNativeAd(nativeAd, adView);
            } else
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Must run before updateMenuVisibility and loadPhoto, since both use the view fields set here.
     */
    private void bindViews(View v) {
        photoView = v.findViewById(R.id.img_photo);
        splashButton = v.findViewById(R.id.btn_Slash);

        blurButton = v.findViewById(R.id.btn_Blur);
        mirrorButton = v.findViewById(R.id.btn_Mirror);

        titleText = v.findViewById(R.id.title_lib);
        v.findViewById(R.id.btn_Overlay).setOnClickListener(this);
        v.findViewById(R.id.btn_Filter).setOnClickListener(this);
        v.findViewById(R.id.btn_Edit).setOnClickListener(this);

        v.findViewById(R.id.btn_Flare).setOnClickListener(this);

        v.findViewById(R.id.btn_sticker).setOnClickListener(this);
        v.findViewById(R.id.btn_text).setOnClickListener(this);
        v.findViewById(R.id.btn_library_exit).setOnClickListener(this);
        v.findViewById(R.id.btn_library_reset).setOnClickListener(this);
        v.findViewById(R.id.btn_library_save).setOnClickListener(this);

        splashButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);

        toolScrollView = v.findViewById(R.id.hscrollView);
        photoContainer = v.findViewById(R.id.container_photo);
        topBar = v.findViewById(R.id.topBar);
        collageView = v.findViewById(R.id.collageview_photo);
        libraryContainer = v.findViewById(R.id.container_library);
    }


    /**
     * The 500 ms window is measured from the last accepted click. Example: accepted at t=1000, a
     * click at 1300 is ignored, and one at 1600 is accepted and becomes the new reference.
     */
    private boolean isRapidClick() {
        long clickTime = System.currentTimeMillis();
        long elapsedTime = clickTime - lastClickTime;
        if (elapsedTime < 500) {
            return true;  // This is a rapid click
        } else {
            lastClickTime = clickTime;
            return false; // Not a rapid click
        }
    }

    /**
     * loadPhoto and updateMenuVisibility read "PICK_IMAGE_MODEL", "fun_fragment" and "photo_type"
     * from these arguments. With null arguments, loadPhoto reuses BitmapHolder.currentBitmap.
     */
    public static PhotoEditFragment newInstance(Bundle args) {
        PhotoEditFragment fragment = new PhotoEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The asset views are registered on the ad view before they are filled. setNativeAd is called
     * last, after every asset is bound.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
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
        // A star rating takes priority. The advertiser line is filled only when there is no
        // rating, and when a rating exists the advertiser view's visibility is left as it was.
        if (nativeAd.getStarRating()== null) {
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


    @Override
    public void onStickerPickerDone() {
        // Clears the selection before closing the menu, so no item stays highlighted without its
        // menu.
        deselectItems();
        requireActivity().getSupportFragmentManager().popBackStack();

    }

    /**
     * Clearing both lists first means repeated saves do not add the same items twice. The collage
     * view must already be laid out, because each matrix is scaled by getPhotoScale.
     */
    private void collectCollageItems() {

        ArrayList<CollageItem> collageItems = collageView.getListItem();
        scratchSticker = new StickerItem(collageView);
        textModels.clear();
        stickers.clear();
        for (int i = 0; i < collageItems.size(); i++) {
            CollageItem item = collageItems.get(i);
            if (item instanceof StickerItem) {
                stickers.add(new StickerModel(
                        item.getBitmap(),
                        scaleMatrix(item.getMatrix(), getPhotoScale()),
                        ((StickerItem) item).getOpacity()));

            } else if (item instanceof TextItem) {
                textModels.add(new TextModel(
                        item.getBitmap(),
                        scaleMatrix(item.getMatrix(), getPhotoScale()),
                        ((TextItem) item).getPaintSettings()));
            }
        }
    }

    /**
     * Posting to libraryContainer runs the resize after the layout pass already queued. The
     * collage view then wraps its content and is centered in its FrameLayout before it redraws.
     */
    private void layoutCollage() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        libraryContainer.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                fl.gravity = Gravity.CENTER;
                collageView.setLayoutParams(fl);
                collageView.invalidate();
            }
        });
    }

    /**
     * Publishing to BitmapHolder.currentBitmap lets the no-argument path of loadPhoto and other
     * screens read the current photo.
     */
    private void displayPhoto() {
        photoView.setImageBitmap(photoBitmap);
        BitmapHolder.currentBitmap = photoBitmap;
        layoutCollage();
    }

    // Ratio between the photo's width and the width of the collage view.
    private float getPhotoScale() {
        // Float division. Example: a photo 2000 px wide shown in a collage view 1000 px wide gives
        // 2.0. A view width of 0 gives Infinity rather than an exception.
        return photoBitmap.getWidth() * 1.0f / collageView.getWidth();
    }

    /**
     * For new text, creates a TextItem in the accent color, puts it into edit mode, and opens the
     * text menu with EXPAND_KEY true along with the item's size and padding. For edited text, only
     * the selected item's text changes, and nothing happens if the selection is not a TextItem.
     */
    private void openTextEditor(String text, boolean isEditing) {
        returnedFromMenu = false;
        if (!isEditing) {
            TextItem item = new TextItem(collageView);
            item.setText(text);
            item.setListener(this);
            item.setColor(requireActivity().getResources().getColor(R.color.colorAccent));
            textItems.add(item);
            collageView.addItem(item);
            collageView.invalidate();
            collageView.startEditing();
            // The same instance fills all four listener parameters of the text menu.
            Fragment menuFragment = BottomMenuFragment.newInstance(R.id.collageview_photo, this, this, this, this);
            Bundle args = new Bundle();
            args.putBoolean("EXPAND_KEY", true);
            args.putFloat("TEXT_SIZE", item.getTextSize());
            args.putFloat("PADDING_TEXT", item.getPadding());
            menuFragment.setArguments(args);

            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add(R.id.container_menu_bottom, menuFragment)
                    .addToBackStack(BottomMenuFragment.class.getSimpleName()).commit();
        } else if (collageView.getCurrentItem() instanceof TextItem) {
            ((TextItem) collageView.getCurrentItem()).setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The task is an inner class, so doInBackground writes photoBitmap on a worker thread while
     * the dialog is built on the calling thread.
     */
    public class LoadPhotoTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadPhotoTask(Context context) {
            this.context = context;
            progressDialog = LoadingDialog.createWithMessage(context, context.getString(R.string.Please));
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no URI nothing is loaded, photoBitmap stays as it was, and a null result ends
            // in the error path of onPostExecute.
            if (imageUri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android Q and later, the URI is rebuilt from photoModel.id with the same
                    // arguments loadPhoto used.
                    Uri uri = MediaUriUtils.getUri(photoModel.id, 1);
                    photoBitmap = new BitmapLoader(context).load(
                            requireContext(),
                            uri, displayMetrics.widthPixels, displayMetrics.heightPixels);
                } else{

                    photoBitmap = new BitmapLoader(context).load(
                            context,
                            imageUri, displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A failed load shows an error toast and finishes the whole activity instead of
            // showing an empty editor.
            if (photoBitmap == null) {
                Toast.makeText(context, R.string.imgerror, Toast.LENGTH_SHORT).show();

                getActivity().finish();
            } else {
                displayPhoto();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    @Override
    public void onDone() {
        deselectItems();
        requireActivity().getSupportFragmentManager().popBackStack();


    }

    /**
     * With arguments, photoModel must be present because its id is read directly. The display is
     * measured before the task starts because doInBackground reads displayMetrics. Without
     * arguments, the photo comes from BitmapHolder at once and no task runs.
     */
    public void loadPhoto() {
        if (getArguments() != null) {
            funFragmentName = getArguments().getString("fun_fragment", null);
            photoModel = getArguments().getParcelable("PICK_IMAGE_MODEL");

            imageUri = MediaUriUtils.getUri(photoModel.id, 1);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Stored for the reset button, which parses this string back into imageUri.
            sharedPref.edit().putString("img_path", imageUri.toString()).apply();

            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            new LoadPhotoTask(getActivity()).execute();

        } else {
            photoBitmap = BitmapHolder.currentBitmap;
            photoView.setImageBitmap(photoBitmap);
            layoutCollage();
        }

    }

    @Override
    public void onOpacityChanged(int alpha) {
        ((StickerItem) collageView.getCurrentItem()).setOpacity(alpha + 20);
        AppConfig.stickerOpacity = alpha + 20;
        collageView.invalidate();
    }

    @Override
    public void onRotateRight() {

        StickerItem item = (StickerItem) collageView.getCurrentItem();
        // Each call rotates by +2.0; onRotateLeft uses -2.0, so the two cancel each other out.
        item.rotate(2.0f);
        collageView.invalidate();
    }

    @Override
    public void onNudgeRight() {

        StickerItem item = (StickerItem) collageView.getCurrentItem();
        // Each nudge handler moves the selected sticker by 5.0 on a single axis. The cast requires
        // the selection to be a StickerItem.
        item.nudge(4, 5.0f, 0);
        collageView.invalidate();
    }

    @Override
    public void onTextEntered(String text, boolean isEditing) {

        // The keyboard is hidden 200 ms later, not at once. The null check on getActivity() covers
        // the delayed run.
        openTextEditor(text, isEditing);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // With no focused view there is no window token to pass, so hiding is skipped.
                    if (getActivity().getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                }
            }
        }, 200);

    }

    @Override
    public void onFontChanged(Typeface result) {
        if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
            return;
        }
        TextItem item = (TextItem) collageView.getCurrentItem();
        item.setTypeface(result);
        collageView.invalidate();
    }

    @Override
    public void onTextSizeChanged(int size) {
        // A NullPointerException, for example when no item is selected, is caught and the size
        // change is dropped.
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            TextItem item = (TextItem) collageView.getCurrentItem();
            item.setTextSize(size);
            collageView.invalidate();
        }catch (NullPointerException e){

        }
    }

    @Override
    public void onItemSelected(CollageItem currentItem, boolean expanded) {

        if(getActivity() ==null)return;

        Fragment fragmentTop = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);

        if (currentItem instanceof StickerItem) {

            // The sticker picker or the text menu is popped only on a normal selection and only
            // when getBackStackEntryCount() is more than one.
            if(!returnedFromMenu && (fragmentTop instanceof StickerFragment || fragmentTop instanceof BottomMenuFragment)) // hide sticker option menu or text menu
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1)getActivity().getSupportFragmentManager().popBackStack();

            // popBackStack is asynchronous, so fragmentTop can still report the menu that
            // onItemUnselected just asked to pop. The flag makes the editor open anyway.
            if (returnedFromMenu) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerEditorFragment.newInstance(null, this, this,((StickerItem) currentItem).getOpacity()))
                        .addToBackStack(StickerEditorFragment.class.getSimpleName()).commit();
                returnedFromMenu = false;
                return;
            }

            // On a normal selection the editor is added only if it is not already on top, so
            // selecting one sticker after another does not stack duplicate editors.
            if(!(fragmentTop instanceof StickerEditorFragment))
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerEditorFragment.newInstance(null, this, this,((StickerItem) currentItem).getOpacity()))
                        .addToBackStack(StickerEditorFragment.class.getSimpleName()).commit();
            returnedFromMenu = false;

        } else if (currentItem instanceof TextItem) {

            // Closes the sticker picker or sticker editor before the text menu opens. The base
            // back-stack entry is kept.
            if(fragmentTop instanceof StickerFragment || fragmentTop instanceof StickerEditorFragment)  // hide sticker option menu or sticker menu
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1)getActivity().getSupportFragmentManager().popBackStack();

            if (returnedFromMenu ) {
                TextItem it = (TextItem) currentItem;
                Fragment menuFragment = BottomMenuFragment.newInstance(R.id.collageview_photo, this, this, this, this);
                Bundle args = new Bundle();
                args.putBoolean("EXPAND_KEY", !expanded);
                args.putFloat("TEXT_SIZE", it.getTextSize());
                args.putFloat("PADDING_TEXT", it.getPadding());
                menuFragment.setArguments(args);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, menuFragment)
                        .addToBackStack(BottomMenuFragment.class.getSimpleName()).commit();
                returnedFromMenu = false;
                return;
            }

            // As for stickers, a text menu is added only when none is already on top.
            if(!(fragmentTop instanceof BottomMenuFragment)) {
                TextItem it = (TextItem) currentItem;
                Fragment menuFragment = BottomMenuFragment.newInstance(R.id.collageview_photo, this, this, this, this);
                Bundle args = new Bundle();
                args.putBoolean("EXPAND_KEY", !expanded);
                args.putFloat("TEXT_SIZE", it.getTextSize());
                args.putFloat("PADDING_TEXT", it.getPadding());
                menuFragment.setArguments(args);

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                            .add(R.id.container_menu_bottom, menuFragment)
                            .addToBackStack(BottomMenuFragment.class.getSimpleName()).commit();

            }
        }
    }

    @Override
    public void onSaveRequested(Uri uri) {
        Intent intent = new Intent(requireActivity(), SaveActivity.class);
        intent.putExtra("save_img_file_path",uri.toString());
        startActivity(intent);
    }

    @Override
    public void onItemUnselected(CollageItem currentItem) {

        if (getActivity() == null)
            return;
        returnedFromMenu = true;
        Fragment bottom = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if(bottom instanceof BottomMenuFragment){
            collageView.stopEditing();
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                getActivity().getSupportFragmentManager().popBackStack();
        }
        if(bottom instanceof StickerFragment || bottom instanceof StickerEditorFragment)
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) getActivity().getSupportFragmentManager().popBackStack();

    }

    @Override
    public void onSplashSaved(Bundle b) {
        updateMenuVisibility();
        BitmapHolder.currentBitmap = BitmapHolder.bitmap;
        photoBitmap = BitmapHolder.bitmap;
        photoView.setImageBitmap(photoBitmap);
        layoutCollage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MirrorFragment.mode = MirrorState.MODE_TOP_LEFT;
    }

    @Override
    public void onPaddingChanged(int v) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            TextItem item = (TextItem) collageView.getCurrentItem();
            item.setPadding(v);
            collageView.invalidate();
        }catch (NullPointerException e){

        }
    }

    @Override
    public void onBlurApplied(Bitmap result) {

        updateMenuVisibility();
        BitmapHolder.currentBitmap = result;
        photoBitmap = result;
        photoView.setImageBitmap(photoBitmap);
        Logger.log("backpress ");
        layoutCollage();
    }

    @Override
    public void onMirrorDone(Bundle b) {
        updateMenuVisibility();
        File file = new File(getActivity().getCacheDir(), "img_mirror");
        photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (photoBitmap == null) {
            Toast.makeText(getActivity(), R.string.imgerror, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        displayPhoto();
    }

    @Override
    public void onColorSelected(@ColorInt int color) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            TextItem item = (TextItem) collageView.getCurrentItem();
            item.setShader(null);
            item.setColor(color);
            collageView.invalidate();
        }catch (NullPointerException e){

        }

    }

    @Override
    public void onNudgeLeft() {
        StickerItem item = (StickerItem) collageView.getCurrentItem();
        item.nudge(3, -5.0f, 0);
        collageView.invalidate();
    }

    @Override
    public void onNudgeDown() {
        StickerItem item = (StickerItem) collageView.getCurrentItem();
        item.nudge(2, 0, 5.0f);
        collageView.invalidate();
    }

    @Override
    public void onPatternSelected(String path) {
        // The pattern repeats in both directions across the text. The selection is cast to
        // TextItem without a type check.
        Bitmap patternBitmap = BitmapUtils.loadBitmap(getResources(), path);
        BitmapShader bitmapShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        TextItem item = (TextItem) collageView.getCurrentItem();
        item.setShader(bitmapShader);
        collageView.invalidate();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Adds the selected sticker.
     */
    @Override
    public void onStickerPicked(String result) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_library);
        // Subject to the sticker limit in addSticker.
        addSticker(result);
    }

    @Override
    public void onExit() {

        getActivity().finish();

    }

    @Override
    public void onItemRemoved(CollageItem currentItem) {

    }

    @Override
    public void onItemDismissed(CollageItem newItem) {

        Fragment bottom = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if(bottom instanceof BottomMenuFragment){
            collageView.stopEditing();
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
                getActivity().getSupportFragmentManager().popBackStack();
        }
       if(bottom instanceof StickerFragment || bottom instanceof StickerEditorFragment)
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {

        super.onResume();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (requireActivity().getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);

            }
        }, 200);
    }

    /**
     * When collageView is null, for example before bindViews has run, the exception is printed and
     * ignored.
     */
    public void deselectItems() {
        try {
            collageView.clearSelection();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

        deselectItems();
        // Pops only when getBackStackEntryCount() is more than one.
        if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onScaleUp() {
        StickerItem item = (StickerItem) collageView.getCurrentItem();
        item.scale(1.05f);
        collageView.invalidate();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (FunctionActivity) getActivity();
        showAdView();
        int random=new Random().nextInt(2);
        if(!AdManager.getInstance().getNativeAds().isEmpty()){
            // Picked separately from showAdView. With one ad the index is 0; with two or more it
            // is 0 or 1. This ad, which goes to the filter screen, can therefore differ from the
            // one shown here.
            int adIndex = AdManager.getInstance().getNativeAds().size() > random ? random : 0;
            nativeAd=(UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(adIndex);
        }
        bindViews(view);

        updateMenuVisibility();
        loadPhoto();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onSave(Bundle b) {
        updateMenuVisibility();
        BitmapHolder.currentBitmap = BitmapHolder.resultBitmap;
        photoBitmap = BitmapHolder.resultBitmap;
        photoView.setImageBitmap(photoBitmap);
        photoView.invalidate();
        // layoutCollage is posted after photoView has taken the flare result, so it runs once
        // the view has been laid out again.
        photoView.post(new Runnable() {
            public void run() {
                layoutCollage();
            }
        });
    }

    @Override
    public void onEditFinished(Bundle bundle) {
        updateMenuVisibility();
        Bitmap b = BitmapHolder.editedBitmap;
        BitmapHolder.originalBitmap = b;
        photoBitmap = b;
        BitmapHolder.currentBitmap = photoBitmap;
        photoView.setImageBitmap(photoBitmap);
        layoutCollage();
    }

    @Override
    public void onScaleDown() {
        StickerItem item = (StickerItem) collageView.getCurrentItem();
        item.scale(0.95f);
        collageView.invalidate();

    }

    @Override
    public void onRotateLeft() {

        StickerItem item = (StickerItem) collageView.getCurrentItem();
        item.rotate(-2.0f);
        collageView.invalidate();

    }

    @Override
    public void onNudgeUp() {
        StickerItem item = (StickerItem) collageView.getCurrentItem();
        item.nudge(1, 0, -5.0f);
        collageView.invalidate();
    }

    @Override
    public void onClick(View view) {
        if(isRapidClick())return;

        if (view.getId() != R.id.btn_sticker &&
                view.getId() != R.id.btn_text &&
                view.getId() != R.id.btn_library_exit &&
                view.getId() != R.id.btn_library_save
        )
            ClickCounter.add(20);

        // Tool screens are added to content_main rather than replacing this fragment, so it keeps
        // its state and receives their callbacks. fragmentTop is the newest fragment there, and
        // menuTop is the item menu.
        Fragment fragmentTop = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        Fragment menuTop = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        switch (view.getId()) {
            case R.id.btn_Filter:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, PhotoEditFilterFragment.newInstance(photoBitmap, this, nativeAd))
                        .addToBackStack("SquareFragment").commit();
                break;
            case R.id.btn_Edit:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, EditFragment.newInstance(null, this))
                        .addToBackStack(EditFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_Flare:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, FlareFragment.newInstance(this)).addToBackStack("FlaresFragment").commit();

                break;
            case R.id.btn_sticker:
                transitionPending = false;
                // An open text menu or sticker editor is closed and deselected before the picker
                // opens.
                if (menuTop instanceof BottomMenuFragment || menuTop instanceof StickerEditorFragment) onCancel(); // an item's menu closes first

                ArrayList<String> categoryIcons=new ArrayList<>();
                // Categories sticker1 to sticker13 each give their first entry as an icon, so the
                // picker gets 13 icons.
                for (int j=1;j<=13;j++) {
                    categoryStickers = ResourceMap.get("sticker" + j);
                    categoryIcons.add(categoryStickers.get(0));
                    Log.d("lisStickerIcon ", " " + categoryStickers.get(0));
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerFragment.newInstance(null,categoryIcons, this,this,R.id.container_library))
                        .addToBackStack(StickerFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_text:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_main, InputTextFragment.newInstance(this, null, false))
                        .addToBackStack(InputTextFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_Overlay:
                Bundle b = new Bundle();
                b.putString("overlay", "TEXTURE");
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, OverlayEditFragment.newInstance(b,this,photoBitmap))
                        .addToBackStack("OverlayOldFragment").commit();
                break;

            case R.id.btn_Mirror:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, MirrorFragment.newInstance(this,imageUri)).addToBackStack("MirrorFragment").commit();
                break;
            case R.id.btn_Slash:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, SplashFragment.newInstance(this)).addToBackStack(SplashFragment.class.getSimpleName()).commit();

                break;
            case R.id.btn_Blur:
                transitionPending = false;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit)
                        .add(R.id.content_main, BlurFragment.newInstance(this)).addToBackStack("BlurFragment").commit();
                break;

            case R.id.btn_library_save:
                collageView.clearSelection();

                // Menus are popped only when both containers are occupied. A text menu stops
                // editing first, so the edit state is not drawn into the rendered image.
                if(fragmentTop!=null && menuTop!=null) {
                    if (menuTop instanceof  BottomMenuFragment) {
                        collageView.stopEditing();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                     if (menuTop instanceof StickerFragment || menuTop instanceof StickerEditorFragment) {
                       getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                // The composite is rendered on the UI thread before the task starts, so the task
                // receives a finished bitmap.
                new BitmapSaveTask(getActivity(), renderComposite(), this).execute();
                break;


            case R.id.btn_library_exit:
                // With a menu open, exit closes that menu instead of leaving. With no menu, the
                // exit dialog appears only when this fragment is topmost in content_main. If a
                // tool screen is on top, nothing happens.
                if(fragmentTop!=null){
                    if(menuTop!=null) {
                        if (menuTop instanceof  BottomMenuFragment) {
                            deselectItems();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        if (menuTop instanceof StickerFragment || menuTop instanceof StickerEditorFragment || menuTop instanceof OpacityFragment)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else {
                        if(fragmentTop instanceof PhotoEditFragment)
                            AdDialogHelper.newInstance(this).show(requireActivity().getSupportFragmentManager(), ExitDialog.class.getSimpleName());


                    }
                }
                break;

            case R.id.btn_library_reset:

                // Reads back the URI that loadPhoto saved and measures the screen again for the
                // load bounds.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                imageUri = Uri.parse(sharedPref.getString("img_path", null));
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                showRationaleDialog(getString(R.string.Confirm), getString(R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // On confirmation, the original image reloads on the UI thread inside the
                        // dialog callback. Stickers and text stay on the canvas, and layoutCollage
                        // is not called.
                        Bitmap bp = new BitmapLoader(requireContext()).load(requireContext(), imageUri, displayMetrics.widthPixels, displayMetrics.heightPixels);
                        BitmapHolder.currentBitmap = bp;
                        photoBitmap = bp;
                        photoView.setImageBitmap(photoBitmap);

                    }
                }
                        , getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.no));
                break;

            default:
                break;
        }
    }

    @Override
    public void onStickerOpacityChanged(int alpha) {
        // Returns early with no selection. Unlike onOpacityChanged, this path also leaves
        // AppConfig.stickerOpacity unchanged.
        if(collageView.getCurrentItem()==null) return;
        ((StickerItem) collageView.getCurrentItem()).setOpacity(alpha + 20);
        collageView.invalidate();
    }

    @Override
    public void onFilterDone(Bitmap b) {
        updateMenuVisibility();
        photoBitmap = b;
        BitmapHolder.currentBitmap = photoBitmap;
        photoView.setImageBitmap(photoBitmap);
        layoutCollage();
    }

    @Override
    public void onOverlayApplied(Bitmap b) {
        updateMenuVisibility();
        photoBitmap = b;
        BitmapHolder.currentBitmap = photoBitmap;

        photoView.setImageBitmap(photoBitmap);
        layoutCollage();
    }

    @Override
    public void onItemKeyboardDismiss(CollageItem dismissedItem) {
        if(dismissedItem instanceof TextItem)
        {   Fragment menu = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            Logger.log("dismissKeyboard "+menu);
            collageView.stopEditing(); // dismiss edit mode!
            if(menu!=null && menu instanceof BottomMenuFragment){
                BottomMenuFragment bt= (BottomMenuFragment)menu;
                if(bt.getMenuState()==0){
                    bt.setMenuState(0);
                }
            }
        }

    }



    @Override
    public void onItemEdit(CollageItem newItem) {
        if(newItem instanceof TextItem){
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            if(fragment instanceof  BottomMenuFragment)
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)getActivity().getSupportFragmentManager().popBackStack(); //hide current bottom menu if any

            requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_main, InputTextFragment.newInstance(this, ((TextItem) newItem).getText(), true))
                    .addToBackStack(InputTextFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onPermissionGranted() {}
}
