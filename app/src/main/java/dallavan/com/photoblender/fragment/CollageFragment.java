/*
 * Runs a collage editor screen. It reads a collage type, an SVG layout and a template from its
 * arguments and lays them into a CollageView. It then swaps editing panels in and out of the
 * activity's bottom_menu and content_main containers as the user focuses photos, stickers or empty
 * slots. The photoModels list is kept index-aligned with the collage's photo views, and both the
 * gallery round trip (openGallery, onActivityResult, handlePickedPhotos) and template changes
 * (updateTemplate, updateFooterGallery) rely on that alignment. The listener callbacks forward
 * edits from the menu fragments to the collage or to the selected sticker, so most of them need
 * collageView to be set between onViewCreated and onDetach. Native ads from AdManager fill an ad
 * view in this layout and are handed on to the filter screen.
 */
package dallavan.com.photoblender.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_gallery.utils.AppUtils;
import dallavan.com.lib_gallery.utils.DisplayUtils;
import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.adapter.sticker.StickerGridAdapter;
import dallavan.com.photoblender.custom.collage.DialogUtils;
import dallavan.com.photoblender.custom.collage.MyCardView;
import dallavan.com.photoblender.custom.collage.ToastUtils;
import dallavan.com.photoblender.editormenu.BorderColorFragment;
import dallavan.com.photoblender.editormenu.EditorMenuFragment;
import dallavan.com.photoblender.editormenu.EditorTabFragment;
import dallavan.com.photoblender.editormenu.FrameEditorFragment;
import dallavan.com.photoblender.editormenu.HomeFragment;
import dallavan.com.photoblender.editormenu.MenuListFragment;
import dallavan.com.photoblender.editormenu.MenuParentFragment;
import dallavan.com.photoblender.editormenu.OpacityFragment;
import dallavan.com.photoblender.editormenu.TemplateFragment;
import dallavan.com.photoblender.template.text.ColorTabFragment;
import dallavan.com.photoblender.template.text.EventTextFragment;
import dallavan.com.photoblender.fragment.editormenu.text.FontTabFragment;
import dallavan.com.photoblender.template.text.TabBaseFragment;
import dallavan.com.photoblender.fragment.editormenu.text.TextEditorFragment;
import dallavan.com.photoblender.template.text.TextInputFragment;
import dallavan.com.photoblender.template.text.TextSizeFragment;
import dallavan.com.photoblender.helper.TemplateHelper;
import dallavan.com.photoblender.listener.EventActionListener;
import dallavan.com.photoblender.listener.MenuListener;
import dallavan.com.photoblender.listener.ToolListener;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.AppPreferences;
import dallavan.com.photoblender.utils.BlurTask;
import dallavan.com.photoblender.utils.PhotoPicker;
import dallavan.com.photoblender.utils.ShareHelper;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lib.collageview.CollageView;
import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.listener.CollageListener;
import com.lib.collageview.sticker.Sticker;
import com.lib.collageview.sticker.photo.PhotoSticker;
import com.lib.collageview.sticker.text.TextSticker;
import com.lib.collageview.utils.Logger;
import com.lib.collageview.utils.bitmap.BitmapUtils;
import com.lib.collageview.views.list.PhotoViewList;
import com.lib.collageview.views.photo.PhotoView;

import editor.lib.common.ResourceMap;
import editor.app.sticker.fragment.StickerPickerFragment;
import editor.app.sticker.listener.StickerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The class is the listener for the menu, filter, sticker and collage components. Each panel it
 * opens is given this instance through setListener or a factory argument, and reports back through
 * the matching callback below.
 */
public class CollageFragment extends BasePermissionFragment
        implements MenuListener, CollageListener, EventActionListener, OpacityFragment.OpacityListener, View
        .OnClickListener, BorderColorFragment.BorderColorListener, TextEditorFragment.Listener,
        FrameEditorFragment.FrameEditorListener, PhotoPicker.Listener, EditorTabFragment
        .EditorListener, ToolListener, FilterFragment.FilterListener, StickerGridAdapter.StickerItemListener,
        StickerPickerFragment.StickerPickerListener, StickerListener.Listener {

    /**
     * Same text as the VIEW_TYPE extra that onSaveImage sends to SaveActivity.
     */
    public static final String VIEW_TYPE_COLLAGE = "Collage";
    /**
     * Request code for the gallery launch in openGallery. onActivityResult handles only results
     * that carry this code together with RESULT_OK.
     */
    public static final int REQUEST_PICK_PHOTOS = 2017;
    public static final String KEY_URI_FILE_SAVE = "key_uri_file_save";

    private static final String TAG = CollageFragment.class.getSimpleName();

    /**
     * Set in onViewCreated and cleared in onDetach. The callbacks that null-check it become no-ops
     * after detach, while the others expect it to be set.
     */
    private CollageView collageView = null;
    private SVGItem svgItem = null;
    private TemplateModel templateModel = null;
    /**
     * One entry per template slot, in slot order, matching collageView's photo view list; a null
     * entry marks an empty slot. handlePickedPhotos and onDeletePhoto refuse to act when the two
     * lists differ in length.
     */
    private ArrayList<PhotoModel> photoModels = new ArrayList<>();
    private ArrayList<PhotoModel> removedPhotoModels = new ArrayList<>();// photos removed when the template has fewer slots
    private int selectedPhotoIndex = 0;
    /**
     * Stays -1 until read from the arguments, and onViewCreated stops early if it is still -1. The
     * value also picks the title text, and type 19 is laid out without waiting for a template.
     */
    private int collageType = -1;
    private int lastSelectedIndex = 0;
    private MyCardView collageCardView;
    /**
     * Written from EditorMenuFragment's list height by the layout listener that onViewCreated
     * registers after a failed template load. Here it is only logged.
     */
    private int visibleFragmentHeight;
    /**
     * Chosen in onViewCreated and passed to FilterFragment in onOpenFilter. It stays null when
     * AdManager has no ads.
     */
    private UnifiedNativeAd nativeAd = null;
    /**
     * Index of the aspect-ratio choice last reported by onAspectRatioChanged. It is handed to
     * FrameEditorFragment so its ratio control starts there; the default 5 maps to the "11" suffix
     * in getRatioSuffix.
     */
    private int ratioPositionIndex = 5;

    /**
     * Opens the border color panel on top of the photo editor menu, but only when that menu is the
     * one in bottom_menu. The panel receives the selected photo's current border color (or
     * NO_COLOR) and goes on the back stack, so Back returns to the editor menu.
     */
    private void addBackgroundFragment() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        Logger.debug(TAG, "addBackgroundFragment fragment=" + fragment);
        if (fragment == null || !(fragment instanceof EditorMenuFragment)) {
            return;
        }

        Logger.debug(TAG, "addBackgroundFragment heightTab=" + visibleFragmentHeight);

        Fragment backgroundColorFragment = new BorderColorFragment()
                .setListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_BORDER_PHOTO_COLOR", getBorderPhotoColor());
        backgroundColorFragment.setArguments(bundle);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, backgroundColorFragment)
                .addToBackStack(BorderColorFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, decodeFile allocates no pixels and
     * only fills outWidth and outHeight. Both are -1 when the file cannot be decoded. The result
     * is {width, height}.
     */
    private int[] getImageSize(String path) {
        int[] s = new int[2];
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        final int width = opts.outWidth;
        final int height = opts.outHeight;
        s[0] = width;
        s[1] = height;
        return s;
    }

    /**
     * Returns the tallest readable photo height among the models, capped at 1280. Slots that are
     * null, have an empty path or point to a missing file are skipped. For heights 900 and 1100
     * the result is 1100; a 2000-pixel photo gives 1280.
     */
    private int getMaxResolution() {
        if (photoModels == null) return 0;
        Logger.debug(TAG, "getMaxResolution=" + photoModels.size());
        int maxHeight = 0;
        for (int i = 0; i < photoModels.size(); i++) {
            PhotoModel p = photoModels.get(i);
            if (p != null) {
                Logger.debug(TAG, "path at " + i + " :" + p.path);
                if (p.path.isEmpty() || !new File(p.path).exists()) {
                    Logger.debug(TAG, "path at " + i + " is invalid");
                    continue;
                }
                int[] size = getImageSize(p.path);
                Logger.debug(TAG, "size: w=" + size[0] + "_h=" + size[1]);
                if (maxHeight < size[1]) {
                    maxHeight = size[1];
                }
            } else {
                Logger.debug(TAG, "model at " + i + " is null");
            }
        }
        // A zero here means no photo could be measured, since a failed header (height -1) never
        // beats the starting 0. That case also falls back to 1280.
        if (maxHeight <= 0 || maxHeight > 1280) {
            maxHeight = 1280;
        }
        return maxHeight;
    }

    /**
     * Collects the positions of empty (null) slots in ascending order. The first pass counts them
     * to size the array and the second fills it. For [a, null, b, null] the result is {1, 3}; a
     * list without nulls gives an empty array.
     */
    private int[] getEmptyPhotoIndices() {
        int cnt = 0;
        for (int i = 0; i < photoModels.size(); i++) {
            PhotoModel pm = photoModels.get(i);
            if (pm == null) cnt++;
        }

        int[] index = new int[cnt];
        int j = 0;
        for (int i = 0; i < photoModels.size(); i++) {
            PhotoModel pm = photoModels.get(i);
            if (pm == null) {
                index[j] = i;
                j++;
            }
        }

        return index;
    }

    /**
     * When a text tab is showing in content_main, pops the back stack down to the
     * TextEditorFragment entry; flag 0 keeps that entry itself. A pop is requested for every entry
     * named after TextEditorFragment or TabBaseFragment. Because popBackStack runs asynchronously,
     * the loop still sees the entries as they were when it started.
     */
    private void hideTabTextVisible() {
        Logger.debug(TAG, "hideTabTextVisible");
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (fragment instanceof FontTabFragment || fragment instanceof ColorTabFragment ||
                fragment instanceof TextSizeFragment || fragment instanceof EventTextFragment) {

            Logger.debug(TAG, "1 requireActivity().getSupportFragmentManager()=" + requireActivity().getSupportFragmentManager());
            int len = requireActivity().getSupportFragmentManager().getBackStackEntryCount();
            Logger.debug(TAG, "len=" + len);

            for (int i = 0; i < len; i++) {
                String name = requireActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
                Logger.debug(TAG, "name at " + i + "=" + name);
                if (name.equals(TextEditorFragment.class.getSimpleName()) ||
                        name.equals(TabBaseFragment.class.getSimpleName())) {
                    Logger.debug(TAG, "filter=" + name);
                    requireActivity().getSupportFragmentManager().popBackStack(TextEditorFragment.class.getSimpleName(), 0);
                }
            }

            Logger.debug(TAG, "remove action done!");
        }
    }

    /**
     * Shows a native ad in the add_view container or hides that container. With fewer than three
     * ads the first one is used; otherwise nextInt(2) picks the first or second at random. A null
     * entry also hides the container.
     */
    private void updateNativeAd() {
        Random r = new Random();
        int adIndex = r.nextInt(2);
        if (!AdManager.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd;
            if (AdManager.getInstance().getNativeAds().size() < 3) {

                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(0);
            } else {
                nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(adIndex);
            }
            // getView() is non-null here because onViewCreated is the caller.
            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateNativeAdView(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    //fill size models = maxNumPhoto
    private void fillEmptyPhotos(int maxNum) {
        // Appends maxNum empty slots. openGallery calls this only on an empty list, so the list
        // ends with exactly maxNum null entries.
        for (int i = 0; i < maxNum; i++) {
            photoModels.add(null);
        }
    }

    /**
     * Packs the collage type, SVG layout and template into the arguments, which onViewCreated
     * reads back under the same keys. Unlike fields, arguments survive fragment recreation.
     */
    public static CollageFragment newInstance(int collageType, TemplateModel
            templateModel, SVGItem svgItem) {
        CollageFragment collageFragment = new CollageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_COLLAGE_TYPE", collageType);
        bundle.putParcelable("EXTRA_CURRENT_SVG_ITEM", svgItem);
        bundle.putParcelable("EXTRA_CURRENT_TEMPLATE_MODEL", templateModel);
        collageFragment.setArguments(bundle);
        return collageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle

            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collage, container, false);
    }

    /**
     * Launches GalleryActivity for slot curIdx, sending the slot count and the whole model list so
     * the gallery knows which slots are filled. An index outside 0..photoCount-1, such as -1 when
     * nothing is selected, returns without launching. The result arrives in onActivityResult.
     */
    private void openGallery(int curIdx) {
        Intent i = new Intent(requireActivity(), GalleryActivity.class);

        int num = templateModel.getPhotoCount();
        if (curIdx >= num || curIdx < 0) {
            return;
        }
        i.putExtra("EXTRA_CURRENT_INDEX_SELECTED", curIdx);
        i.putExtra("EXTRA_NUM_OF_PHOTOS", num);

        Logger.debug(TAG, "Size List New " + photoModels.size() + "_temp size=" + templateModel
                .getPhotoCount() + "_curIdx=" + curIdx);
        //fill temp list models size = maxNum
        if (photoModels.isEmpty()) {// for a first time (Temp size = 0)
            fillEmptyPhotos(num);
        }

        // The gallery sends back its edited list as EXTRA_CHANGED_PHOTOS, and handlePickedPhotos
        // expects that list to have the same length as this one.
        i.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModels);
        startActivityForResult(i, REQUEST_PICK_PHOTOS);
    }

    /**
     * Returns the bottom area to the top-level menu for this collage type. It clears the selection
     * and pops back to the CollageFragment back-stack entry, keeping it (flag 0). It then replaces
     * bottom_menu with MenuParentFragment without adding to the back stack, so that menu becomes
     * the base panel. Nothing happens when that menu is already shown.
     */
    private void openBottomMenu() {
        clearCollageSelection();
        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        Logger.debug(TAG, "bottom curFrag=" + curFrag + "_typeCollage1=" + collageType);
        if (!(curFrag instanceof MenuParentFragment)) {
            requireActivity().getSupportFragmentManager().popBackStack(CollageFragment.class.getSimpleName(), 0);
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                    .replace(
                            R.id.bottom_menu, MenuParentFragment.newInstance(collageType, this))
                    .commit();

            removeTextFragments();
        }
    }

    /**
     * Shows the per-photo editor menu after dropping any text tab. commitAllowingStateLoss lets
     * this run even after the activity state was saved, though the change is then lost if that
     * state is restored.
     */
    private void openPhotoEditorMenu() {
        removeTextFragments();
        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        if (!(curFrag instanceof EditorMenuFragment)) {
            requireActivity().getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                    .replace(
                            R.id.bottom_menu, EditorMenuFragment.newInstance()
                                    .setListener(this)).
                    addToBackStack(EditorMenuFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the sticker action menu when a photo sticker gains focus. It goes on the back stack so
     * Back returns to the previous panel, and any open text tab is removed afterwards.
     */
    private void openStickerMenu() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        if (!(fragment instanceof MenuListFragment)) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                    .replace(R.id.bottom_menu, MenuListFragment.newInstance().setListener(this))
                    .addToBackStack(MenuListFragment.class.getSimpleName())
                    .commit();

            removeTextFragments();
        }
    }

    /**
     * Opens the text editor panel for the selected text sticker. If the text editor or the opacity
     * panel is already in bottom_menu, it only refreshes the open text tab from the sticker. The
     * text color is stored in AppPreferences first in both cases. When the selection is not a text
     * sticker, getTextColor yields NO_COLOR and no new panel is opened.
     */
    private void openTextFragment() {
        Logger.debug(TAG, "getTextColor()=" + getTextColor());
        AppPreferences.getInstance().putInt("KEY_BG_COLOR_TEXT", getTextColor());

        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);

        if (curFrag instanceof TextEditorFragment || curFrag instanceof OpacityFragment) {
            Logger.debug(TAG, "upFragmentTextTabState");
            updateTextTabState();
        } else {
            Logger.debug(TAG, "openTextFragment");
            Sticker sticker = collageView.getCurrentSticker();
            if (!(sticker instanceof TextSticker)) {
                return;
            }

            int progressSizeValue = ((TextSticker) sticker).getSizeProgress();
            int progressPaddingValue = ((TextSticker) sticker).getPaddingProgress();

            Logger.debug(TAG, "progressSizeValue=" + progressSizeValue + "_progressPaddingValue=" +
                    progressPaddingValue);

            // The editor reports back to this class both as listener and as event listener. Its
            // arguments carry the sticker's current size progress, padding progress and text
            // color, so the controls start where the sticker is.
            Fragment textEditorFragment = new TextEditorFragment()
                    .setListener(this)
                    .setEventListener(this);

            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_SIZE_PROGRESS", progressSizeValue);
            bundle.putInt("EXTRA_PADDING_PROGRESS", progressPaddingValue);
            bundle.putInt("EXTRA_TEXT_COLOR_2", getTextColor());

            textEditorFragment.setArguments(bundle);

            // The tag and back-stack name are the class's simple name, which is what
            // hideTabTextVisible searches for.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(
                            R.id.bottom_menu, textEditorFragment, TextEditorFragment.class.getSimpleName())
                    .addToBackStack(TextEditorFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Registers each asset view on the ad view, fills it, and only then calls setNativeAd. A
     * missing icon or advertiser is made INVISIBLE, which keeps its space in the layout, while a
     * missing star rating is set to GONE.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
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

        // The advertiser is only shown when there is no star rating.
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

    /**
     * Removes a font, color, size or event text tab when one is the current fragment in
     * content_main. The removal is not on the back stack, so Back will not bring the tab back.
     */
    private void removeTextFragments() {
        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (curFrag instanceof FontTabFragment || curFrag instanceof ColorTabFragment ||
                curFrag instanceof TextSizeFragment || curFrag instanceof EventTextFragment ) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(curFrag)
                    .commit();
        }
    }

    /**
     * Pushes the selected text sticker's values into whichever text tab is in content_main. The
     * size tab gets size and padding progress and the color tab gets the text color. The event tab
     * gets the sticker's opacity, but only when the opacity panel occupies bottom_menu. With no
     * text sticker selected or no tab open, nothing happens.
     */
    private void updateTextTabState() {
        Sticker stickerView = collageView.getCurrentSticker();
        Logger.debug(TAG, "upFragmentTextTabState: stickerView=" + stickerView + "_index=" +
                collageView.getStickerViewList().getCurrentIndex());
        if (stickerView == null || !(stickerView instanceof TextSticker)) return;

        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (fragment == null) {
            return;
        }

        Logger.debug(TAG, "upFragmentTextTabState: fragment=" + fragment);

        if (fragment instanceof TextSizeFragment) {
            int size = ((TextSticker) stickerView).getSizeProgress();
            ((TextSizeFragment) fragment).setSizeProgress(size);
            int padding = ((TextSticker) stickerView).getPaddingProgress();
            ((TextSizeFragment) fragment).setPaddingProgress(padding);
        } else if (fragment instanceof EventTextFragment) {
            Fragment f = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
            if (f instanceof OpacityFragment) {
                int progressOpacity = stickerView.getOpacity();
                ((OpacityFragment) f).updateProgress(progressOpacity);
            }
        } else if (fragment instanceof ColorTabFragment) {
            int color = ((TextSticker) stickerView).getTextPaint().getColor();
            ((ColorTabFragment) fragment).setPickerColor(color);
        }
    }

    /**
     * Resizes photoModels to the new template's slot count after a template change, trying to keep
     * the photos. Shrinking drops empty slots first and then moves trailing photos into
     * removedPhotoModels. Growing takes photos back from removedPhotoModels and pads the rest with
     * empty slots.
     */
    private void updateFooterGallery() {
        int psSize = photoModels.size();
        int rsSize = templateModel.getPhotoCount();
        Logger.debug(TAG, "upFooterGallery: ps=" + psSize + "_rs=" + rsSize);

        // Example: [a, null, b, null, c] going to 3 slots gives d = 2 with empties {1, 3}. Both
        // empties are removed, highest index first so the lower index stays valid, leaving [a, b,
        // c] with d = 0.
        if (psSize > rsSize) {// psSize is old size => delete (psSize - rsSize) photos
            int d = psSize - rsSize;
            int[] emptyIndices = getEmptyPhotoIndices();

            if (d >= emptyIndices.length) {
                for (int i = emptyIndices.length - 1; i >= 0; i--) {
                    photoModels.remove(emptyIndices[i]);
                }

                // Whatever remains of d is taken from the end. For [p, null, q, r, s] going to 2
                // slots, the empty slot goes and d becomes 2. Then s and r are moved out, leaving
                // [p, q] and a removed list of [s, r].
                d = d - emptyIndices.length;
                for (int i = 0; i < d; i++) {
                    int last = photoModels.size() - 1;
                    PhotoModel model = photoModels.get(last);
                    removedPhotoModels.add(model);
                    photoModels.remove(last);
                }
            } else {
                // When there are more empty slots than needed, only the last d empty slots are
                // removed, highest index first. With empties {0, 2, 4} and d = 1, only slot 4
                // goes.
                for (int i = emptyIndices.length - 1; i > emptyIndices.length - 1 - d; i--) {
                    photoModels.remove(emptyIndices[i]);
                }
            }

        } else if (psSize < rsSize) { //psSize is old size => add (rsSize-psSize) photos
            int d = rsSize - psSize;
            // All saved photos come back. They are read from the end of removedPhotoModels, which
            // restores their original order: a removed list [s, r] is appended as r, s. The rest
            // is padded with null slots up to rsSize.
            if (d >= removedPhotoModels.size()) {
                for (int i = removedPhotoModels.size() - 1; i >= 0; i--) {
                    PhotoModel model = removedPhotoModels.get(i);
                    photoModels.add(model);
                }

                for (int i = psSize + removedPhotoModels.size(); i < rsSize; i++) {
                    photoModels.add(null);
                }
            } else {
                // Only d photos come back, taken from the end of the removed list. For removed [s,
                // r] and d = 1, only r returns.
                for (int i = removedPhotoModels.size() - 1; i >= removedPhotoModels.size() - d;
                     i--) {
                    PhotoModel model = removedPhotoModels.get(i);
                    photoModels.add(model);
                }
            }

            // Photos not returned are dropped here, so a later grow can only restore photos
            // removed after this point.
            removedPhotoModels.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the in-layout ad view before any template work, so it is shown even when loading
        // fails below.
        updateNativeAd();
        // A second, independent random pick selects the ad passed to the filter screen. An index
        // past the end of the list falls back to 0, so with a single ad that one is used.
        Random r = new Random();
        int adIndex = r.nextInt(2);
        if (!AdManager.getInstance().getNativeAds().isEmpty())
            nativeAd = (UnifiedNativeAd) AdManager.getInstance().getNativeAds().get(
                    adIndex < AdManager.getInstance().getNativeAds().size() ? adIndex : 0);

        // Without arguments, or with no collage type, no template is loaded and collageView is not
        // assigned.
        if(getArguments() == null){
            return;
        }
       collageType = getArguments().getInt("EXTRA_COLLAGE_TYPE");
       if(collageType == -1) return;

        // Only types 17, 18 and 19 set a title; any other type keeps the layout's text.
        if (collageType == 19) {
            ((TextView)getView().findViewById(R.id.tv_title)).setText(requireActivity().getString(R.string.collage_text));
        } else if (collageType == 17) {
            ((TextView)getView().findViewById(R.id.tv_title)).setText(requireActivity().getString(R.string.collage_photo));
        } else if (collageType == 18) {
            ((TextView)getView().findViewById(R.id.tv_title)).setText(requireActivity().getString(R.string.collage_magazine));
        }

        svgItem = getArguments().getParcelable("EXTRA_CURRENT_SVG_ITEM");
        templateModel = getArguments().getParcelable("EXTRA_CURRENT_TEMPLATE_MODEL");

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);

        collageCardView = view.findViewById(R.id.parent_collageview);
        // The card starts square (ratio 1.0). Only magazine templates or onAspectRatioChanged
        // change it.
        collageCardView.setCollageViewRatio(1.0f);
        collageView = view.findViewById(R.id.collageview);
        int[] screenSize = DisplayUtils.getScreenSize(requireActivity());
        collageView.setDisplaySize(screenSize[0], DisplayUtils.getScreenSize(requireActivity())[1]);
        collageView.setTypeCollage(collageType);
        // Type 19 lays out the collage with this listener before, and independently of, any
        // template.
        if (collageType == 19) {
            collageView.setCollageListener(this);
            collageView.refreshLayout();
        }

        // A touch on the surrounding area returns the bottom area to the main menu. Returning
        // false leaves the event to the view's other handling.
        view.findViewById(R.id.main_collage_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug(TAG, "R.id.main_collage_view");
                openBottomMenu();
                return false;
            }
        });

        boolean reSelectTemplate = false;
        try {
            // Both the SVG layout and the template are needed. Template type 8466 also loads a
            // picture from magazine/picture/<photo count>/<magazineName> and sizes both the
            // collage and its card to the picture's width/height ratio; 1080 × 1350 gives 0.8. An
            // IOException there is only logged, and the layout is still applied.
            if (svgItem != null && templateModel != null) {
                if (templateModel.getTemplateType() == 8466) {
                    try {
                        String thumbMagazine = templateModel.magazineName;
                        InputStream ims = getResources().getAssets().open("magazine/picture/" +
                                templateModel.getPhotoCount() + "/" + thumbMagazine);
                        Bitmap bitmap = BitmapFactory.decodeStream(ims);
                        ims.close();
                        collageView.setMagazine(bitmap);

                        float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                        Logger.debug(TAG, "ratio=" + ratio);
                        collageView.setCollageViewRatio(ratio);
                        collageCardView.setCollageViewRatio(ratio);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                collageView.setLayoutStyle(svgItem);

                collageView.setCollageListener(this);
                collageView.refreshLayout();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            reSelectTemplate = true;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            reSelectTemplate = true;
        }

        // On failure the user sees load_fail. A global layout listener then copies
        // EditorMenuFragment's list height into visibleFragmentHeight on every layout pass, and
        // removes itself only once this fragment is no longer added.
        if (reSelectTemplate) {
            ToastUtils.show(requireActivity(), requireActivity(), getString(R.string.load_fail));

            final View parentView = requireActivity().findViewById(R.id.view_parent);
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isAdded()) {
                        parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
                    Logger.debug(TAG, "onGlobalLayout fragment=" + fragment);
                    if (fragment != null && fragment instanceof EditorMenuFragment) {
                        visibleFragmentHeight = ((EditorMenuFragment) fragment).getListHeight();
                        Logger.debug(TAG, "onGlobalLayout mVisibleFragmentHeight=" +
                                visibleFragmentHeight);
                    }
                }
            });
        }
    }

    @Override
    public void onMoveDownPhoto() {
        collageView.moveDownPhoto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("funcition", "2222222222");
        // Only a successful gallery pick is handled; a cancelled gallery leaves photoModels and
        // the collage untouched.
        if (requestCode == REQUEST_PICK_PHOTOS && resultCode == Activity.RESULT_OK) {
            Log.i("onActivityResultCollage", "onActivityResult: ");
            handlePickedPhotos(data);
        }
    }

    /**
     * Applies the gallery's result slot by slot. A slot is recorded, with its new path or null
     * when it was emptied, if the trimmed paths differ, exactly one side is null, or the photo
     * view was edited in place (isChanged, set by onPhotoBitmapReplaced). Two nulls count as
     * unchanged. photoModels is then replaced wholesale, and updatePhotos reloads only the
     * recorded slots. Example: old [p, null] and new [p, q] with p unedited give indices [1] and
     * paths [q.path].
     */
    public void handlePickedPhotos(Intent data) {
        ArrayList<PhotoModel> changedPhotoModels = data.getParcelableArrayListExtra
                ("EXTRA_CHANGED_PHOTOS");
        Logger.debug(TAG, "handleOnImagePicked size list models = " + photoModels.size());
        // A result of a different length would misalign slots, so it is ignored entirely.
        if (photoModels.size() != changedPhotoModels.size()) return;

        int n = changedPhotoModels.size();
        ArrayList<Integer> indexList = new ArrayList<>();
        ArrayList<String> pathList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            PhotoModel pm = changedPhotoModels.get(i);
            PhotoModel oldModel = photoModels.get(i); // old model by current index

            if (pm == null && oldModel == null) continue;

            if (pm == null || oldModel == null ||
                    !pm.path.trim().equals(oldModel.path.trim()) ||
                    collageView.getPhotoViewList().get(i).isChanged()) {// photo changed
                Logger.debug(TAG, "changeddd at " + i);
                indexList.add(i);
                String path = pm != null ? pm.path : null;
                pathList.add(path);
            }
        }

        photoModels.clear();
        photoModels.addAll(changedPhotoModels);

        collageView.updatePhotos(indexList, pathList);
    }

    /**
     * Shows save_fail, and when MainActivity.selection is 17 also replaces content_main with the
     * home screen.
     */
    @Override
    public void onSaveFailed() {
        ToastUtils.show(requireActivity(), requireActivity(), getString(R.string.save_fail));
        if (MainActivity.selection == 17) {
            requireActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_main, HomeFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Opens SaveActivity with the saved file path; this fragment stays in place behind it.
     */
    @Override
    public void onSaveImage(String fileSave) {
        Intent i = new Intent(requireActivity(), SaveActivity.class);
        i.putExtra("save_img_file_path", fileSave);
        i.putExtra("VIEW_TYPE", "Collage");
        requireActivity().startActivity(i);
    }

    /**
     * The bottom menu sits in this layout but in the activity's fragment manager: it leaves with
     * the collage, so that the next collage opens its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Fragment menu = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        if (menu != null) {
            // commitAllowingStateLoss is used because view destruction can come after the activity
            // has saved its state, where a plain commit would throw.
            requireActivity().getSupportFragmentManager().beginTransaction().remove(menu).commitAllowingStateLoss();
        }
    }

    /**
     * Releases preferences and the collage's resources, and drops references so the bitmaps can be
     * collected. Afterwards collageView is null, so callbacks that null-check it do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AppPreferences.release();
        if (collageView != null) {
            collageView.releaseResources();
            collageView = null;
        }

        if (templateModel != null) {
            templateModel = null;
        }

        if (photoModels != null) {
            photoModels.clear();
            photoModels = null;
        }

        if (removedPhotoModels != null) {
            removedPhotoModels.clear();
            removedPhotoModels = null;
        }

        if (collageCardView != null) {
            collageCardView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                requireActivity().onBackPressed();
                break;
            case R.id.btn_save:
                // On a full device, a dismiss-only dialog appears and nothing is saved. The 2 is
                // the value formatted into the no_space_left_on_device text.
                if (AppUtils.isNoSpaceLeft()) {
                    DialogUtils.show(requireActivity(), String.format(getResources().getString(R.string
                                    .no_space_left_on_device),
                            2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }

                int displayWidth = DisplayUtils.getScreenSize(requireActivity())[0];
                int displayHeight = DisplayUtils.getScreenSize(requireActivity())[1];

                // The output is sized from the screen, and the result comes back through
                // onSaveImage or onSaveFailed. ShareHelper.isSaving is raised as soon as the save
                // starts.
                collageView.saveCollage(displayWidth, displayHeight);

                ShareHelper.isSaving = true;
                break;
            case R.id.btn_edit:
                // The frame editor starts from the current frame color, the background color and
                // the last ratio index.
                Fragment editorMenuFragment = new FrameEditorFragment().setListener(this);

                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", collageView.getFrameBorderColor());
                bundle.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_2", getBackgroundColor());
                bundle.putInt("INDEX_POSITION_RATIO", ratioPositionIndex);

                editorMenuFragment.setArguments(bundle);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_menu, editorMenuFragment,
                                FrameEditorFragment.class.getSimpleName())
                        .addToBackStack(FrameEditorFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_bg_editor:
                // The background editor gets an empty Bundle and reports back through this class's
                // editor callbacks.
                Fragment editor = new EditorTabFragment()
                        .setListener(this);
                Bundle b3 = new Bundle();
                editor.setArguments(b3);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_menu, editor, EditorTabFragment.class.getSimpleName())
                        .addToBackStack(EditorTabFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_collage_text:
                // State 2 is sent without any text, while onInputTextSticker sends state 1 with
                // the sticker's current text. The input screen is added over content_main rather
                // than replacing it.
                Fragment textInputFragment = new TextInputFragment();

                Bundle b2 = new Bundle();
                b2.putInt("EXTRA_TEXT_INPUT_STATE", 2);
                b2.putInt("EXTRA_COLLAGE_TYPE", collageType);

                textInputFragment.setArguments(b2);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R
                                .anim.slide_out_right)
                        .add(R.id.content_main, textInputFragment)
                        .addToBackStack(TextInputFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_collage_sticker:
                // The picker's categories are the first entry of each ResourceMap list, "sticker1"
                // through "sticker15", in that order.
                ArrayList<String> stickerChild = new ArrayList<>();
                for (int i = 1; i <= 15; i++) {
                    stickerChild.add(ResourceMap.get("sticker" + i).get(0));
                }
                StickerPickerFragment stickerPickerFragment = StickerPickerFragment.newInstance(null,
                        stickerChild, this, this);
                requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit)
                        .replace(R.id.bottom_menu, stickerPickerFragment)
                        .addToBackStack(StickerPickerFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_template:
                // The template picker receives the current template; a new pick comes back through
                // updateTemplate.
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim
                                .slide_down)
                        .replace(R.id.bottom_menu, TemplateFragment.newInstance(templateModel))
                        .addToBackStack(TemplateFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    @Override
    public void onReplacePhoto() {
        // Reopens the gallery for the selected photo slot so its picture can be swapped.
        int curIndexPhotoView = collageView.getPhotoViewList().getCurrentIndex();
        openGallery(curIndexPhotoView);
    }

    @Override
    public void onDeletePhoto() {

        if (collageView == null || collageView.getPhotoViewList()
                == null || collageView.getPhotoViewList().isEmpty()) {
            return;
        }

        // Empties the selected slot without changing the layout. The view gets a placeholder built
        // from its current bitmap and a black border, and the slot's model becomes null so the
        // next gallery round trip treats it as empty.
        int curPhotoIdx = collageView.getPhotoViewList().getCurrentIndex();

        Logger.debug(TAG, "onDeletePhoto curPhotoIdx=" + curPhotoIdx);
        Logger.debug(TAG, "s1=" + collageView.getPhotoViewList().size() + "_s2=" + photoModels.size
                ());
        // Nothing happens unless the selected index is valid and the model and view lists have
        // equal length, because the slot is addressed by the same index in both.
        if (curPhotoIdx < 0 || photoModels.size() != collageView.getPhotoViewList().size() ||
                curPhotoIdx >= collageView.getPhotoViewList().size()) {
            return;
        }

        PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
        Logger.debug(TAG, "photoView=" + photoView);
        if (photoView == null) {
            return;
        }

        photoView.setBitmap(BitmapUtils.createPlaceholder(photoView
                .getBitmap()));
        photoView.setBorderColor(0xFF000000);

        photoModels.set(curPhotoIdx, null);

        collageView.invalidate();

        openBottomMenu();
    }

    @Override
    public void onOutOfMemory(int index) {
        // Runs when loading the photo at index ran out of memory. The slot is marked empty, a
        // toast names the index, and the view is reset; an index outside photoModels is ignored.
        Logger.debug(TAG, "outOfMemoryError at " + index + "_size=" + photoModels.size());
        if (index >= 0 && index < photoModels.size()) {
            photoModels.set(index, null);
            ToastUtils.show(requireActivity(), requireActivity(),
                    getString(R.string.load_fail) + " " + index);
            collageView.getPhotoViewList().get(index).reset();
        }
    }

    @Override
    public void swapPhotos(int firstIdx, int secondIdx) {
        // Mirrors a swap of two photo views in photoModels so the slot order still matches the
        // views. Negative or out-of-range indices leave the list untouched. Example: [a, b, c]
        // with (0, 2) becomes [c, b, a].
        if (firstIdx < 0 || secondIdx < 0 || photoModels.isEmpty() || firstIdx >= photoModels
                .size() || secondIdx >= photoModels.size()) {
            return;
        }

        PhotoModel temp = photoModels.get(firstIdx);
        photoModels.set(firstIdx, photoModels.get(secondIdx));
        photoModels.set(secondIdx, temp);
    }

    /**
     * Loads the picture at photoPath through BitmapUtils and adds it to the collage as a movable
     * photo sticker. Both sticker-picker picks and filter results arrive here.
     */
    public void addPhotoSticker(String photoPath) {
        PhotoSticker photoSticker = new PhotoSticker(collageView);
        photoSticker.setBitmap(BitmapUtils.loadBitmap(requireActivity(), photoPath));
        collageView.addSticker(photoSticker);
    }

    /**
     * A sticker picked in the sticker menu.
     */
    @Override
    public void onStickerPicked(String assetPath) {
        addPhotoSticker(assetPath);
    }

    /**
     * Adds the new text sticker and then sets its text. openTextFragment reads the sticker back
     * through getCurrentSticker, so the editor opens only if adding made it the current sticker.
     */
    public void addTextSticker(String text) {
        Logger.info("addStickerTextFragment");
        TextSticker textSticker = new TextSticker(collageView);
        collageView.addSticker(textSticker);

        textSticker.setText(text);
        openTextFragment();
    }

    /**
     * Changes the selected text sticker's text and then opens or refreshes the text panel; a
     * non-text selection is ignored.
     */
    public void updateStickerText(String text) {
        Logger.info("updateStickerTextFragment text=" + text + "_idx=" + collageView.getStickerViewList
                ().getCurrentIndex());
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setText(text);
        openTextFragment();
    }

    @Override
    public void onInputTextSticker(int idx) {
        Logger.debug(TAG, "onInputTextSticker idx=" + idx + "_cur idx=" + collageView.getStickerViewList
                ().getCurrentIndex());
        // Opens the text input screen for the text sticker at idx, preloaded with its text. A null
        // collage, an index outside the sticker list or a non-text sticker stops here.
        if (collageView == null || idx < 0 || idx >= collageView.getStickerViewList().size()) {
            return;
        }

        Sticker sticker = collageView.getStickerViewList().get(idx);

        if (sticker == null || !(sticker instanceof TextSticker)) {
            return;
        }

        String curStickerText = ((TextSticker) sticker).getText();
        Logger.debug(TAG, "onInputTextSticker curText=" + curStickerText);

        Fragment textInputFragment = new TextInputFragment();

        Bundle b2 = new Bundle();
        b2.putInt("EXTRA_COLLAGE_TYPE", collageType);
        b2.putInt("EXTRA_TEXT_INPUT_STATE", 1);
        b2.putString("EXTRA_CURRENT_TEXT_STICKER", curStickerText);

        textInputFragment.setArguments(b2);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim
                        .slide_out_right)
                .add(R.id.content_main, textInputFragment)
                .addToBackStack(TextInputFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onPathSelected(String patternBg) {
        // Sets a border pattern on the selected photo from the bg asset folder; the name
        // "ic_bag_0.png" gives a plain white border instead. A missing asset is logged, and
        // running out of memory while decoding is caught; both leave the border as it was.
        Logger.debug(TAG, "onPathBorderPatternListener bgName=" + patternBg);
        if (collageView == null) {
            return;
        }

        PhotoViewList photoViewList = collageView.getPhotoViewList();
        if (photoViewList == null || photoViewList.isEmpty()) {
            return;
        }

        int curPhotoIdx = photoViewList.getCurrentIndex();
        Logger.debug(TAG, "onPathBorderPatternListener curPhotoIdx=" + curPhotoIdx);
        if (curPhotoIdx < 0 || curPhotoIdx >= photoViewList.size()) {
            return;
        }

        PhotoView photoView = photoViewList.get(curPhotoIdx);
        Logger.debug(TAG, "onPathBorderPatternListener photoView=" + photoView);
        if (photoView == null) {
            return;
        }

        if (patternBg.equals("ic_bag_0.png")) {
            photoView.setBorderColor(0xFFFFFFFF);
            collageView.invalidate();
            return;
        }

        try {
            InputStream ims = requireActivity().getResources().getAssets().open("bg/" + patternBg);
            if (ims == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            if (bitmap == null) {
                return;
            }
            photoView.setBorderPattern(bitmap);
            collageView.invalidate();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

    }

    @Override
    public void onFilterSelected(String photoPath) {
        // The filtered picture is added as a new sticker rather than replacing the photo, and the
        // filter screen is then popped off the back stack.
        addPhotoSticker(photoPath);
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onColorChanged(int radius, int maxRadius, int oldRadius) {
        // Only the first argument is used, as the blur radius. The blur always starts from the
        // original gallery background rather than the displayed one, so repeated slider moves do
        // not stack blurs.
        Logger.debug(TAG, "onRadiusBlurChanged: value=" + radius + "_min=" + maxRadius + "_max=" +
                oldRadius);
        if (collageView == null) {
            return;
        }

        Bitmap bitmap = collageView.getOriginBgGalleryBmp();

        if (bitmap == null || bitmap.isRecycled()) return;

        // The image is scaled down by 4 before blurring, and the result comes back through the
        // listener set to this class.
        new BlurTask(requireActivity()).setRadius(radius).setDownScale(4).setListener(this).execute(bitmap);
    }

    @Override
    public void onImageLoaded(int layerId, Bitmap bitmap, boolean isGif) {
        // Stores a newly loaded, non-GIF background both as the original kept for blurring and as
        // the displayed background. It also resets the stored blur radius to 1. GIFs and null or
        // recycled bitmaps are ignored.
        Logger.debug(TAG, "onImageLoaded=" + isGif);
        if (!isGif) {
            if (bitmap == null || bitmap.isRecycled()) return;
            Logger.debug(TAG, "onImageLoaded bmp: w=" + bitmap.getWidth() + "_h=" + bitmap.getHeight());
            AppPreferences.getInstance().putInt("KEY_RADIUS_BLUR", 1);

            collageView.setOriginBgGalleryBmp(bitmap);
            collageView.setBgGallery(bitmap);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Unlike onColorChanged, this blurs the currently displayed background, so its effect
        // builds on what is already shown.
        Bitmap bitmap = collageView.getBgGalleryBmp();
        if (bitmap == null || bitmap.isRecycled()) return;

        new BlurTask(requireActivity()).setPosition(position).setDownScale(4).setListener(this).execute(bitmap);
    }

    @Override
    public void onTextureSelected(String path) {
        // Applies a frame texture from bg/<path>; "ic_bag_0.png" clears the frame to transparent
        // instead. A missing asset is logged and changes nothing.
        if (path.equals("ic_bag_0.png")) {
            collageView.setFrameColor(Color.TRANSPARENT);
            collageView.invalidate();
            return;
        }
        try {
            InputStream ims = getResources().getAssets().open("bg/" +
                    path);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            collageView.setFramePattern(bitmap);
            collageView.invalidate();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void setStickerBackground(String pathBg) {
        // Loads bg/<pathBg> as the selected sticker's background bitmap. onStickerBackgroundPicked
        // calls applyBackground after this.
        Sticker stickerView = collageView.getCurrentSticker();
        Bitmap background = BitmapUtils.loadBitmap(requireActivity(),
                "bg/" + pathBg);
        ((TextSticker) stickerView).setBackgroundBitmap(background);
    }

    /**
     * This setter and the text setters below act only on a selected TextSticker, and return
     * silently for a photo sticker or when nothing is selected.
     */
    public void setStickerTypeface(Typeface typeface) {
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setTypeface(typeface);
    }

    public void setStickerType(int type) {
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setTextStyle(type);
    }

    public void setStickerColor(@ColorInt int color) {
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setTextColor(color);
    }

    public void setStickerTextSize(int size) {
        Log.d("setTextSize ", " " + size);
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setTextSize(size);
    }

    public void setStickerShadowColor(int color) {
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setShadowColor(color);
    }

    public void setStickerOpacity(int opacity) {
        // Acts on any kind of sticker. It checks the list's current index rather than the type,
        // with -1 meaning nothing is selected.
        if (collageView.getStickerViewList().getCurrentIndex() != -1) {
            collageView.getCurrentSticker().setOpacity(opacity);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        setStickerOpacity(opacity);
    }

    @Override
    public void onStickerRemove() {
        collageView.removeSticker();
    }

    @Override
    public void onStickerCopy() {
        collageView.getCurrentSticker().copy();
    }

    @Override
    public void onStickerEdit() {
        collageView.editSticker();
    }

    @Override
    public void onMarginChanged(int color) {
        // Replaces the background with a plain color and resets the stored blur radius to 1.
        AppPreferences.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        collageView.setBackgroundColor(color);
        collageView.invalidate();
    }

    @Override
    public void onBackgroundBitmapChanged(Bitmap bitmap) {
        collageView.setBgGallery(bitmap);
    }

    @Override
    public void onImageSelected(String patternPaths) {
        // Loads a background pattern from bg/<patternPaths>; the name "ic_bag_0.jpg" sets a white
        // background instead. Both paths reset the stored blur radius to 1.
        AppPreferences.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        if (!patternPaths.equals("ic_bag_0.jpg")) {
            try {
                InputStream ims = getResources().getAssets().open("bg/" + patternPaths);
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                ims.close();
                collageView.setBackgroundPattern(bitmap);
                collageView.invalidate();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            collageView.setBackgroundColor(Color.WHITE);
            collageView.invalidate();
        }
    }

    @Override
    public void onStickerTextColor(int color) {
        setStickerColor(color);
    }

    @Override
    public void onStickerBackgroundPicked(String path) {
        setStickerBackground(path);
        Sticker stickerView = collageView.getCurrentSticker();
        ((TextSticker) stickerView).applyBackground();
    }

    @Override
    public void onStickerFlipVertical() {
        // The sticker tool callbacks that call getCurrentSticker directly expect a sticker to be
        // selected when the tool is used. The horizontal flip and the flip-all actions go through
        // collageView instead.
        collageView.getCurrentSticker().flipVertical();
    }

    @Override
    public void onStickerFlipHorizontal() {
        collageView.flipHorizontal();
    }

    @Override
    public void onStickerMirrorHorizontal() {
        collageView.getCurrentSticker().mirrorHorizontal();
    }

    @Override
    public void onStickerFlipMirror() {
        collageView.getCurrentSticker().flipMirror();
    }

    @Override
    public void onPermissionGranted() {}

    @Override
    public void onStickerFlipAllHorizontal() {
        collageView.flipAllHorizontal();
    }

    @Override
    public void onStickerFlipAllVertical() {
        collageView.flipAllVertical();
    }

    @Override
    public void onStickerSizeReset() {
        collageView.getCurrentSticker().resetSize();
    }

    @Override
    public void onStickerTextSize(int size) {
        setStickerTextSize(size);
    }

    @Override
    public void onStickerRotateLeft() {
        collageView.getCurrentSticker().rotateLeft();
    }

    @Override
    public void onStickerRotateRight() {
        collageView.getCurrentSticker().rotateRight();
    }

    @Override
    public void onStickerDuplicate() {
        collageView.getCurrentSticker().duplicate();
    }

    @Override
    public void onStickerCenter() {
        // Moves the sticker so its center lands on the view's center by translating by the
        // difference. In a 1000 × 800 view, a sticker centered at (300, 200) moves by (200, 200).
        float[] center = collageView.getCurrentSticker().getCenter();
        collageView.getCurrentSticker().translate(collageView.getWidth() / 2f - center[0], collageView.getHeight() / 2f - center[1]);
    }

    @Override
    public void onProgressChanged(int progress) {}

    @Override
    public void onOpacityMenu() {
        // Opens the opacity slider, seeded with the current sticker's opacity, in place of
        // whatever is in bottom_menu. It is not opened when bottom_menu is empty or already shows
        // the slider.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fragment != null && !(fragment instanceof OpacityFragment)) {
            int oldAlpha = collageView.getCurrentSticker().getOpacity();
            fragment = new OpacityFragment().setListener(this);
            Bundle bundle = new Bundle();
            bundle.putInt("OPACITY", oldAlpha);
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                    .replace(
                            R.id.bottom_menu, fragment)
                    .addToBackStack(OpacityFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Shows the same sticker menu as openStickerMenu, but unconditionally and off the back stack,
     * so Back does not return to the previous panel.
     */
    public void showStickerMenu() {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, MenuListFragment.newInstance().setListener(this))
                .commit();
    }

    @Override
    public void onTextStyleBold() {
        setStickerType(TextSticker.STYLE_BOLD);
    }

    @Override
    public void onTextStyleItalic() {
        setStickerType(TextSticker.STYLE_ITALIC);
    }

    @Override
    public void onTextStyleUnderline() {
        setStickerType(TextSticker.STYLE_UNDERLINE);
    }

    @Override
    public void onStickerColorChanged(int color) {
        // A color change reported for the sticker opens or refreshes the text panel, so the color
        // tab shows the new value.
        openTextFragment();
    }

    @Override
    public void onStickerAlpha(float alpha) {
        Sticker stickerView = collageView.getCurrentSticker();
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }

        ((TextSticker) stickerView).setTextAlpha(alpha);
    }

    @Override
    public void onStickerShadowColor(int color) {
        setStickerShadowColor(color);
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        setStickerTypeface(typeface);
    }

    /**
     * Deselects every photo and sticker and redraws. It is safe to call after detach because of
     * the null check.
     */
    public void clearCollageSelection() {
        if (collageView == null) {
            return;
        }

        collageView.clearSelection();
        collageView.invalidate();
    }

    @Override
    public void onExpandClicked() {
        requireActivity().onBackPressed();
    }

    @Override
    public void onShowHomeMenu() {
        // Like onShowCollageMenu, but the menu variant comes from MainActivity.selection instead
        // of this fragment's collageType, and the selection is cleared first.
        clearCollageSelection();
        requireActivity().getSupportFragmentManager().popBackStack(CollageFragment.class.getSimpleName(), 0);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, MenuParentFragment.newInstance(MainActivity.selection, this))
                .commit();
    }

    @Override
    public void onShowCollageMenu() {
        requireActivity().getSupportFragmentManager().popBackStack(CollageFragment.class.getSimpleName(), 0);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, MenuParentFragment.newInstance(collageType, this))
                .commit();
    }

    @Override
    public void onAspectRatioChanged(int currentProgress, float ratio) {
        // The index is kept for the next FrameEditorFragment, and the card takes the new ratio in
        // every case.
        ratioPositionIndex = currentProgress;
        collageCardView.setCollageViewRatio(ratio);

        // Type 19 collages, and ratio indices other than 3, 4 and 5, only stretch the current
        // layout. For 3, 4 and 5 the SVG for that ratio is loaded instead: the template path from
        // its first "/" on is prefixed with the suffix, so "a/b.svg" at index 3 becomes
        // "34/b.svg".
        if (collageType == 19) {
            collageView.setChangedRatioLayout(ratio);
        } else {
            boolean isRecreatePicture = isRatioLayoutFixed(currentProgress);
            if (!isRecreatePicture) {
                collageView.setChangedRatioLayout(ratio);
            } else {
                if (templateModel == null) {
                    return;
                }

                Logger.debug(TAG, "template path=" + templateModel.getTemplatePath());
                try {
                    String tempPath = templateModel.getTemplatePath();
                    String scPath = tempPath.substring(tempPath.indexOf("/"));
                    String suffixPath = getRatioSuffix(currentProgress);

                    String changedPath = suffixPath + scPath;

                    Logger.debug(TAG, "changedPath=" + changedPath);

                    SVGItem svgItem = TemplateHelper.loadSvgItem(requireActivity(), changedPath);

                    collageView.setChangedRatioTemplate(svgItem, ratio);
                } catch (Exception ex) {
                    Logger.debug(TAG, "onRatioChanged exception.............");
                    ex.printStackTrace();
                    collageView.setChangedRatioLayout(ratio);
                }
            }
        }
    }

    /**
     * True for indices 3, 4 and 5, the only ones whose template is reloaded from a ratio-specific
     * SVG.
     */
    private boolean isRatioLayoutFixed(int currentIndex) {
        if (currentIndex == 5 || currentIndex == 3 || currentIndex == 4) return true;

        return false;
    }

    /**
     * Maps a ratio index to the folder prefix of its template variant; indices outside 1..9 give
     * an empty string. From onAspectRatioChanged, only 3, 4 and 5 reach it.
     */
    private String getRatioSuffix(int currentIndex) {
        switch (currentIndex) {
            case 1:
                return "916";
            case 2:
                return "23";
            case 3:
                return "34";
            case 4:
                return "45";
            case 5:
                return "11";
            case 6:
                return "54";
            case 7:
                return "43";
            case 8:
                return "32";
            case 9:
                return "169";
        }

        return "";
    }

    @Override
    public void onFrameChanged(int borderWidth, int frameEdgeRadius, int frameSpace) {
        // Border width, corner radius and spacing from the frame editor go straight to the
        // collage.
        collageView.setFrameBorder(borderWidth, frameEdgeRadius, frameSpace);
    }

    @Override
    public void onBackgroundChanged(int borderWidth, int borderRadius, int space) {
        collageView.setBackgroundBorder(borderWidth, borderRadius, space);
    }

    @Override
    public void onFocusedView(int type) {
        // Switches the bottom area by what the user touched. A photo sticker opens the sticker
        // menu, a text sticker the text panel, an empty slot the gallery plus the main menu, and
        // nothing at all the main menu. A filled photo only logs.
        Logger.debug(TAG, "onFocusedView: " + type);
        if (type == CollageView.FOCUS_PHOTO_STICKER) {
            openStickerMenu();
        } else if (type == CollageView.FOCUS_TEXT_STICKER) {
            openTextFragment();
        } else if (type == CollageView.FOCUS_PHOTO) {
            Logger.debug(TAG, "openPhotoviewEditor 1");
        } else if (type == CollageView.FOCUS_EMPTY_PHOTO) {
            int curPhoto = collageView.getPhotoViewList().getCurrentIndex();
            Log.i("onFocusedTYPE", "onFocusedView: " + curPhoto);
            // The main menu is set in the bottom area while the gallery activity is on top, so
            // that menu is what the user returns to.
            openGallery(curPhoto);
            requireActivity().getSupportFragmentManager().popBackStack(CollageFragment.class.getSimpleName(), 0);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.bottom_menu, MenuParentFragment.newInstance(collageType, this)).commit();
        } else if (type == CollageView.FOCUS_NONE) {
            openBottomMenu();
        }
    }

    /**
     * Switches to another template at runtime, with the same magazine handling as onViewCreated.
     * The new template is stored first. Running out of memory on the picture shows load_fail and
     * skips the layout change and photo-list update, while a missing picture is only logged.
     * updateFooterGallery then fits photoModels to the new slot count.
     */
    public void updateTemplate(TemplateModel templateModel) {
        if (collageView != null && templateModel != null) {
            this.svgItem = templateModel.getSvgItem();
            this.templateModel = templateModel;
            if (templateModel.getTemplateType() == 8466) {
                try {
                    String thumbMagazine = templateModel.magazineName;
                    InputStream ims = getResources().getAssets()
                            .open("magazine/picture/" + templateModel.getPhotoCount() + "/" + thumbMagazine);
                    Bitmap bitmap = BitmapFactory.decodeStream(ims);
                    ims.close();
                    collageView.setMagazine(bitmap);
                    float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                    Logger.debug(TAG, "ratio=" + ratio);
                    collageView.setCollageViewRatio(ratio);
                    collageCardView.setCollageViewRatio(ratio);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                    ToastUtils.show(requireActivity(), requireActivity(), getString(R.string.load_fail));
                    return;
                }
            }
            if (svgItem != null) {
                collageView.setChangedLayout(svgItem);
            }
            updateFooterGallery();
        }
    }

    @Override
    public void onMirror90Photo() {
        Logger.info("roate90 onMirror90Photo");
        collageView.mirrorPhoto();
    }

    @Override
    public void onRotate90() {
        Logger.info("roate90");
        collageView.rotatePhoto90();
    }

    @Override
    public void onMoveUpPhoto() {
        Logger.debug(TAG, "onMoveUpPhoto");
        collageView.moveUpPhoto();
    }

    @Override
    public void onPhotoViewEditor() {
        Logger.debug(TAG, "openPhotoviewEditor 2");
        // If the selected photo has a bitmap, the current panel stays. An empty slot or no valid
        // selection returns to the main menu.
        int curIdx = collageView.getPhotoViewList().getCurrentIndex();

        if (curIdx >= 0 && curIdx < collageView.getPhotoViewList().size()) {
            PhotoView photoView = collageView.getPhotoViewList().get(curIdx);
            if (photoView != null && photoView.getBitmap() != null) {
                Logger.debug(TAG, "openPhotoviewEditor 3");
                return;
            }
        }

        Logger.debug(TAG, "openMenuFragment 4");
        openBottomMenu();
    }

    @Override
    public void onOpenPhotoEditor(final int pos) {
        // pos is only logged; the photo editor menu opens for whatever photo is selected.
        Logger.debug(TAG, "openPhotoviewEditor 2 at pos=" + pos);
        openPhotoEditorMenu();

        if (collageView != null) {
            collageView.invalidate();
        }
    }

    @Override
    public void onOpenFilter() {
        // Opens the filter screen over content_main with the selected photo's bitmap and nativeAd;
        // without a selected photo nothing opens. Its result arrives in onFilterSelected.
        if (collageView == null) {
            return;
        }

        PhotoViewList photoViewList = collageView
                .getPhotoViewList();

        if (photoViewList == null || photoViewList.getCurrentIndex() == -1 || photoViewList.get(photoViewList
                .getCurrentIndex()) == null) {
            return;
        }

        FilterFragment filterFragment = FilterFragment.newInstance(collageView.getPhotoViewList().get
                (photoViewList.getCurrentIndex()).getBitmap(), this, nativeAd);

        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim
                        .slide_out_left)
                .add(R.id.content_main, filterFragment)
                .addToBackStack("FilterFragment")
                .commit();
    }

    @Override
    public void onPhotoBitmapReplaced(Bitmap bitmap) {
        // Replaces the selected photo's bitmap in place and flags the view as changed. That flag
        // makes handlePickedPhotos reload the slot on the next gallery result, even when its path
        // is unchanged. Passing the same bitmap instance does nothing, since the check compares
        // references.
        if (collageView == null || collageView.getPhotoViewList()
                == null) return;

        int idx = collageView.getPhotoViewList().getCurrentIndex();
        if (idx < 0 || idx >= collageView.getPhotoViewList().size()) return;

        Bitmap oldBitmap = collageView.getPhotoViewList().get(idx).getBitmap();

        for (int i = 0; i < photoModels.size(); i++) {
            Logger.debug(TAG, i + "=" + photoModels.get(i));
        }

        Logger.debug(TAG, "--------------------------");

        if (bitmap != oldBitmap) {
            collageView.getPhotoViewList().get(idx).setChanged(true);
            collageView.getPhotoViewList().get(idx).setBitmap(bitmap);
            collageView.invalidate();
        }
    }

    @Override
    public void onBorderPhotoChanged() {
        Logger.debug(TAG, "onChangedPathBorderPhoto 123");
        addBackgroundFragment();
    }

    public int getBackgroundColor() {
        return collageView.getBackgroundColor();
    }

    public int getFrameBorderColor() {
        return collageView.getFrameBorderColor();
    }

    public TemplateModel getTemplateModel() {
        return templateModel;
    }

    /**
     * Gives the same fallback, 30212, when no TextSticker is selected.
     */
    public int getTextColor() {
        Sticker stickerView = collageView.getCurrentSticker();
        if (!(stickerView instanceof TextSticker)) {
            return CollageView.NO_COLOR;
        }
        return ((TextSticker) stickerView).getTextPaint().getColor();
    }

    /**
     * Returns the selected photo's border color only when its border paint has no shader, meaning
     * a plain color rather than a pattern. Otherwise, or with no valid selection, it returns
     * NO_COLOR. addBackgroundFragment passes the value to the color panel.
     */
    public int getBorderPhotoColor() {
        if (collageView.getPhotoViewList() == null || collageView.getPhotoViewList
                ().isEmpty()) {
            return CollageView.NO_COLOR;
        }

        int curPhotoIdx = collageView.getPhotoViewList().getCurrentIndex();

        if (curPhotoIdx < 0 || curPhotoIdx >= collageView.getPhotoViewList().size()) {
            return CollageView.NO_COLOR;
        }

        PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
        if (photoView == null) {
            return CollageView.NO_COLOR;
        }

        if (photoView.getBorderPaint() != null && photoView.getBorderPaint().getShader() ==
                null) {
            return photoView.getBorderPaint().getColor();
        }

        return CollageView.NO_COLOR;
    }

    @Override
    public void onColorSelected(int color) {
        // Sets a plain border color on the selected photo, with the same guards on the photo list
        // and selected index as onPathSelected.
        Logger.debug(TAG, "onPathBorderColorListener color=" + color);
        if (collageView == null) {
            return;
        }

        PhotoViewList photoViewList = collageView.getPhotoViewList();
        if (photoViewList == null || photoViewList.isEmpty()) {
            return;
        }

        int curPhotoIdx = photoViewList.getCurrentIndex();
        Logger.debug(TAG, "onPathBorderColorListener curPhotoIdx=" + curPhotoIdx);
        if (curPhotoIdx < 0 || curPhotoIdx >= photoViewList.size()) {
            return;
        }

        PhotoView photoView = photoViewList.get(curPhotoIdx);
        Logger.debug(TAG, "onPathBorderColorListener photoView=" + photoView);
        if (photoView == null) {
            return;
        }

        photoView.setBorderColor(color);
        collageView.invalidate();
    }

    /**
     * The frame editor's ratio panel reports through onAspectRatioChanged; nothing sends this.
     */
    @Override
    public void onRatioChanged(int position) {
    }

    @Override
    public void onFrameChanged(int color) {
        // Plain-color counterpart of onTextureSelected's frame pattern, followed by a redraw.
        collageView.setFrameColor(color);
        collageView.invalidate();
    }
}
