/*
 * Shows the saved image and routes the user onward from it. onCreate reads the image URI and a
 * view type from the launching intent, binds the buttons to this activity as its one click
 * listener, loads the image into the preview with Glide and fills a native ad container. onClick
 * dispatches on the view id to go home with a cleared task, finish, open a full-screen preview
 * with a shared-element transition, open the general share sheet, or share straight to one of four
 * apps after checking that its package is installed. onActivityResult handles a gallery pick by
 * looking up the picked file's path and opening it in an external viewer.
 */
package dallavan.com.photoblender.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.utils.ShareHelper;

import com.app.editor.photoeditor.R;
import com.dallavan.core.Logger;
import com.dallavan.core.NativeAdLoader;

import java.io.File;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches; results carrying any other code are ignored
     * there.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1234;
    private ImageView previewImage;
    /**
     * Set once from the launching intent; the preview, the full-screen view and every share action
     * read it.
     */
    private Uri photoUri = null;

    private String viewType;
    private LinearLayout shareLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this runs first.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        // The launching intent has to supply this extra as a URI string, since Uri.parse is given
        // it directly; the parsed value is later passed on as a string to the preview screen.
        photoUri = Uri.parse(intent.getStringExtra("save_img_file_path"));
        viewType = intent.getStringExtra("VIEW_TYPE");
        // bindViews has to run before loadPreviewImage, which uses the previewImage and
        // shareLayout fields it fills.
        bindViews();
        loadPreviewImage();
        loadNativeAd();
    }

    private void bindViews() {
        // Kept in a field so loadPreviewImage can attach the click listener; onClick matches it by
        // the id btn_preview_share.
        shareLayout = findViewById(R.id.btn_preview_share);
        previewImage = findViewById(R.id.iv_preview);
        findViewById(R.id.btn_save_exit).setOnClickListener(this);
        findViewById(R.id.btn_save_home).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);

        // The preview image and the search icon share one onClick branch that opens the
        // full-screen view.
        findViewById(R.id.iv_preview).setOnClickListener(this);
        findViewById(R.id.btn_share_instar).setOnClickListener(this);
        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_printerest).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }



    private void loadNativeAd() {
        FrameLayout container = findViewById(R.id.container_ad_native);
        new NativeAdLoader.Builder(this).setContainer(container).setLayoutId(R.layout.layout_native_ads_black).setAdUnitId(getString(R.string.admob_native_ad)).build().load();
    }

    /**
     * Reports a package as installed when the package manager returns its info;
     * NameNotFoundException means it is absent.
     */
    private boolean isAppInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void loadPreviewImage() {
        if (photoUri != null) {
            // Glide loads asynchronously and ties the request to this activity's lifecycle.
            com.bumptech.glide.Glide.with(this).asDrawable().load(photoUri).into(previewImage);
        }
        // The share row is bound here, after the preview load is started, whether or not a URI is
        // present.
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the gallery pick request is handled, and a cancelled pick (any result other than
        // RESULT_OK) does nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {

            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                // Asks the media store for the file-system path column of the picked item and
                // reads it from the first row.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath,
                        null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                // Builds a file URI from that path and hands it to whatever app can view images.
                i.setDataAndType(Uri.fromFile(new File(picturePath)), "image/*");
                startActivity(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.onBack();
    }


    @Override
    public void onClick(View v) {
        PackageManager pm = getPackageManager();

        switch (v.getId()) {
            case R.id.btn_save_home:
                Intent in = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the
                // main screen becomes the only one.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
                Logger.onExit(20);
                break;
            case R.id.btn_save_exit:
                finish();
                Logger.onExit(20);
                break;
            case R.id.iv_search:
            case R.id.iv_preview:

                // Scene transitions exist from Lollipop on; the preview image is the shared
                // element under the name "profile", which the target screen's view needs to carry
                // for the animation to match.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(this, PreviewPhotoActivity.class);
                    intent.putExtra("KEY_PHOTO_PATH", photoUri.toString());

                    Bundle transitionBundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, previewImage, "profile").toBundle();
                    startActivity(intent, transitionBundle);
                } else {
                    Intent intent = new Intent(this, PreviewPhotoActivity.class);
                    intent.putExtra("KEY_PHOTO_PATH", photoUri.toString());
                    startActivity(intent);
                }

                break;
            case R.id.btn_preview_share:
                // Goes through the general share chooser rather than a single app.
                ShareHelper.share(this, ShareHelper.fromUri(photoUri), true);
                break;
            case R.id.btn_share_instar:
                // Each direct-share button follows one pattern: check that the target package is
                // installed, share the URI to it, and otherwise show a toast asking to install it.
                if (isAppInstalled("com.instagram.android", pm)) {
                    ShareHelper.shareToApp("com.instagram.android", this, photoUri);
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_twitter:
                if (isAppInstalled("com.twitter.android", pm)) {
                    ShareHelper.shareToApp("com.twitter.android", this, photoUri);
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_fb:
                if (isAppInstalled("com.facebook.katana", pm)) {
                    ShareHelper.shareToApp("com.facebook.katana", this, photoUri);
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_printerest:
                if (isAppInstalled("com.pinterest", pm)) {
                    ShareHelper.shareToApp("com.pinterest", this, photoUri);
                } else
                    Toast.makeText(this, getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
