/*
 * Reads the mode from the intent, then either shows that mode's first screen directly (template
 * home, studio) or sends the user to the gallery to pick one or nine photos. The picked photos
 * come back through onActivityResult, which drops empty slots into photoModels and opens the
 * matching editor in content_main. Root screens go through showRoot and sit on the back stack, but
 * the square editor does not. onBackPressed relies on these back-stack counts to choose between
 * closing a menu, showing an exit dialog, popping an entry or finishing. The free-style editor's
 * bitmap is saved in the background and then handed to SaveActivity.
 */
package dallavan.com.photoblender.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.garlelix.BaseFragment;
import app.garlelix.GarleLixFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.common.ResourceLoader;
import dallavan.com.photoblender.editormenu.HomeFragment;
import dallavan.com.photoblender.fragment.CollageFragment;
import dallavan.com.photoblender.fragment.PhotoEditFragment;
import dallavan.com.photoblender.fragment.SquareFragment;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.helper.TemplateHelper;
import dallavan.com.photoblender.listener.HomeActionListener;
import dallavan.com.photoblender.model.TemplateModel;
import dallavan.com.photoblender.utils.AdDialogHelper;
import dallavan.com.photoblender.utils.BitmapSaveTask;
import dallavan.com.photoblender.utils.ExtraKeys;
import dallavan.com.photoblender.utils.MediaUriUtils;
import editor.lib.common.ResourceMap;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the screen of one mode, given by the "0x00" extra: 1 template collage, 2 square, 3 blur,
 * 4 free style, 6 mirror, 7 studio, 8 splash.
 */
public class FunctionActivity extends BaseActivity implements BitmapSaveTask.OverlayListener,
        GarleLixFragment.SaveCallback, HomeActionListener {

    /**
     * onActivityResult matches this code, so any other result is left to super alone.
     */
    private static final int REQUEST_PICK_PHOTOS = 1890;

    /**
     * Read on every creation, restores included, because onActivityResult, openEditor and
     * onBackPressed all branch on it.
     */
    private int mode;
    /**
     * The photos picked for the mode's editor, empty slots left out.
     */
    private final ArrayList<PhotoModel> photoModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        // MainActivity may not have run in this process (restored after process death).
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader();
        }
        // A missing extra gives 0, which falls to default and finishes.
        mode = getIntent().getIntExtra("0x00", 0);
        // After a restore the FragmentManager brings the screens back itself. Going on here would
        // stack a second root or reopen the gallery.
        if (savedInstanceState != null) {
            return;
        }
        switch (mode) {
            case 1:
                openCollageHome();
                break;
            case 2:
            case 3:
            case 6:
            case 8:
                // These modes edit a single photo, while free style asks for nine slots.
                pickPhotos(1);
                break;
            case 4:
                pickPhotos(9);
                break;
            case 7:
                showRoot(StudioFragment.newInstance(false));
                break;
            default:
                finish();
        }
    }

    /**
     * Gives the gallery a list of count empty slots, with the first one active. For mode 4 that is
     * nine nulls.
     */
    private void pickPhotos(int count) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(GalleryActivity.EXTRA_NUM_OF_PHOTOS, count);
        intent.putExtra(GalleryActivity.EXTRA_CURRENT_INDEX_SELECTED, 0);
        intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTO_MODEL_LIST,
                new ArrayList<>(Collections.nCopies(count, (PhotoModel) null)));
        startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }

    /**
     * Opens the editor of the mode with the picked photos.
     */
    private void openEditor() {
        switch (mode) {
            case 4:
                // Every picked photo is passed as a media Uri, in the order it was picked.
                ArrayList<Uri> uris = new ArrayList<>();
                for (PhotoModel model : photoModels) {
                    uris.add(MediaUriUtils.toUri(model.mediaId, 1));
                }
                List<Object> ads = AdManager.getInstance().getNativeAds();
                // The first loaded native ad is used, or null when none has loaded.
                UnifiedNativeAd nativeAd = ads.isEmpty() ? null : (UnifiedNativeAd) ads.get(0);
                showRoot(GarleLixFragment.newInstance(new Bundle(), uris, this, nativeAd));
                break;
            case 3:
            case 6:
            case 8:
                Bundle args = new Bundle();
                args.putInt("photo_type", mode);
                // Only the first photo is used. onActivityResult has made sure there is at least
                // one.
                args.putParcelable("PICK_IMAGE_MODEL", photoModels.get(0));
                // Mode 3 gives "BLUR", mode 6 gives "MIRROR" and mode 8 gives "SPLASH".
                args.putString("fun_fragment", mode == 3 ? "BLUR" : mode == 6 ? "MIRROR" : "SPLASH");
                showRoot(PhotoEditFragment.newInstance(args));
                break;
            case 2:
                Bundle square = new Bundle();
                square.putParcelable(ExtraKeys.EXTRA_PHOTO_MODEL, photoModels.get(0));
                // Not on the back stack: SquareFragment closes its menus by the back stack's
                // entry ids and pops them in pairs, which would take an entry of its own along.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, SquareFragment.newInstance(square), "SquareFragment").commit();
                break;
            default:
                break;
        }
    }

    /**
     * The mode's first screen. It is on the back stack, so editors count their own menus above 1.
     */
    private void showRoot(Fragment fragment) {
        // The simple class name serves as both the fragment tag and the back-stack entry name. It
        // is the same form onTemplateSelected looks up.
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First, so the fragments get their own results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTOS) {
            return;
        }
        // A cancel or a missing result leaves photoModels as it was. On the first pick it is
        // empty, so the activity finishes below.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<PhotoModel> picked = data.getParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS);
            photoModels.clear();
            // Null slots are dropped: a result of [a, null, b] leaves photoModels as [a, b].
            for (PhotoModel model : picked) {
                if (model != null) {
                    photoModels.add(model);
                }
            }
        }
        if (photoModels.isEmpty()) {
            finish();
            return;
        }
        openEditor();
    }

    /**
     * The free-style collage: saved, then shown by onSaveRequested.
     */
    @Override
    public void onSaved(Bitmap bitmap) {
        // The activity is the task's listener, so the saved file's Uri arrives in onSaveRequested.
        new BitmapSaveTask(this, bitmap, this).execute();
    }

    @Override
    public void onSaveRequested(Uri uri) {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("save_img_file_path", uri.toString());
        startActivity(intent);
    }

    /**
     * The screens in content_main handle Back themselves: onPermissionGranted is their back hook.
     */
    @Override
    public void onBackPressed() {
        // Only the fragment in content_main is consulted. The checks run in order and the first
        // match wins.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (top instanceof StudioFragment) {
            ((StudioFragment) top).onPermissionGranted();
        } else if (top instanceof PhotoEditFragment && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // The editor with no menu open: its exit dialog.
            AdDialogHelper.from((PhotoEditFragment) top).show(getSupportFragmentManager(), "ExitDialog");
        } else if (top instanceof BaseFragment) {
            ((BaseFragment) top).onBackPressed();
        } else if (top instanceof SquareFragment) {
            // Each menu of the square editor is on the back stack: close the open one, or ask to
            // leave when none is.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                ((SquareFragment) top).onPermissionGranted();
            } else {
                AdDialogHelper.from((SquareFragment) top).show(getSupportFragmentManager(), "ExitDialog");
            }
        } else if (mode == 2 && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A screen over the square editor (text, overlay, crop): back to the editor.
            super.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // More than the root is on the stack, so one entry is popped.
            super.onBackPressed();
        } else {
            // Only the root, or nothing, is left. Popping would empty content_main, so the
            // activity closes instead.
            finish();
        }
    }

    /**
     * Mode 1, the template collage: its home of templates. The templates and stickers are loaded
     * here when MainActivity's preload has not done it in this process.
     */
    private void openCollageHome() {
        // The same 17 is passed to TemplateHelper.load below.
        MainActivity.selection = 17;
        try {
            // A zero count means nothing was loaded in this process, so the helper is set up and
            // filled once here.
            if (TemplateHelper.getCount(4113) == 0) {
                TemplateHelper.init();
                TemplateHelper.load(this, 17);
            }
            if (ResourceMap.paths.isEmpty()) {
                ResourceLoader.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showRoot(HomeFragment.newInstance());
    }

    /**
     * A template picked in the collage's template menu goes to the open collage.
     */
    @Override
    public void onTemplateSelected(TemplateModel template) {
        CollageFragment collage = (CollageFragment) getSupportFragmentManager()
                .findFragmentByTag(CollageFragment.class.getSimpleName());
        // When no collage is open the lookup gives null and the picked template is dropped.
        if (collage != null) {
            collage.updateTemplate(template);
        }
    }

    @Override
    public void openNavigation() {
    }
}
