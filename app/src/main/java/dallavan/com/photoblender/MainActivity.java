/*
 * Home screen that turns a button tap into a FunctionActivity launch, gated by a tap debounce and
 * storage permissions. onClick stores the chosen mode in selectedMode, then
 * checkPermissionsAndOpen asks for permissions through Dexter. Once every permission is granted,
 * openFunction reads selectedMode to pick the integer put under the "0x00" extra. On the first
 * creation in a process it clears the ImageLoader caches and runs PreloadTask behind a progress
 * dialog. Every creation also wires the buttons, native ads and the exit dialog, and the back
 * button is routed through that dialog.
 */
package dallavan.com.photoblender;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import dallavan.com.photoblender.activity.BaseActivity;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.common.DataLoader;
import dallavan.com.photoblender.common.ResourceLoader;
import dallavan.com.photoblender.helper.TemplateHelper;
import dallavan.com.photoblender.ui.dialog.LoadingDialog;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.dallavan.core.CrsDialogFragment;
import com.dallavan.core.DialogHelper;
import com.dallavan.core.ExitDialog;
import com.dallavan.core.Logger;
import com.dallavan.core.NativeAdLoader;
import com.dallavan.core.OnExitListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode constants kept in selectedMode; openFunction maps each one to its own extra value, so a
     * new mode needs both a button case in onClick and a case in openFunction.
     */
    private final int MODE_BLUR = 0;
    private final int MODE_SQUARE = 1;
    private final int MODE_SPLASH = 2;
    private final int MODE_FREE_STYLE = 3;
    private final int MODE_MIRROR = 4;
    private final int MODE_STUDIO = 5;
    public static int selection = -1;
    /**
     * Static, so it survives activity recreation within the same process; onCreate clears it after
     * the first run, so preloading happens once per process.
     */
    private static boolean firstLaunch = true;
    /**
     * Built once at class load from the external storage root, the Pictures directory and
     * AppConfig.FOLDER_NAME; the folder itself is created only after permissions are granted.
     */
    public static String picturesDirectory = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + AppConfig.FOLDER_NAME;
    private ExitDialog exitAd;
    private ProgressDialog progressDialog;
    /**
     * Written by onClick before the asynchronous permission check and read later by openFunction
     * from the Dexter callback, so it must be set before checkPermissionsAndOpen is called;
     * defaults to MODE_BLUR.
     */
    private int selectedMode = 0;
    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0L;

    /**
     * Builds the dialog that showExitAd shows on back press; its exit callback finishes this
     * activity, which is the only way back leaves this screen. It must run before the first back
     * press, so onCreate calls it.
     */
    private void setupExitAd() {
        exitAd = new ExitDialog.Builder(this, getString(R.string.admob_native_ad), new OnExitListener() {
            @Override
            public void onExit() {
                finish();
            }
        }).setShowRating(false).setShowMoreApps(false).build();
    }

    /**
     * mkdirs also creates missing parent folders; its boolean result is ignored, so both an
     * existing folder and a failure pass silently.
     */
    private void createSaveDirectory() {
        new File(MainActivity.picturesDirectory).mkdirs();
    }

    /**
     * First fills the home container through NativeAdLoader, then prefetches extra unified native
     * ads into the AdManager cache that onDestroy clears.
     */
    private void loadNativeAds() {
        FrameLayout adContainer = findViewById(R.id.home_adView);
        new NativeAdLoader.Builder(this).setContainer(adContainer).setLayout(R.layout.layout_native_ads).setAdUnitId(getString(R.string.admob_native_ad)).build().load();

        // Skips the prefetch while earlier ads are still cached, so the cache is not refilled on
        // top of them.
        if (!AdManager.getInstance().getNativeAds().isEmpty()) return;
        // One loader requests three ads, the 3 passed to loadAds; each ad that loads is added to
        // AdManager in the callback, and load failures are ignored.
        new AdLoader.Builder(this, getString(R.string.admob_native_ad))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        AdManager.getInstance().addNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                })
                .build()
                .loadAds(new AdRequest.Builder().build(), 3);
    }

    /**
     * All seven buttons share this activity as their listener; onClick dispatches on the view id.
     */
    private void setClickListeners() {
        findViewById(R.id.btn_square_home).setOnClickListener(this);
        findViewById(R.id.btn_blur_home).setOnClickListener(this);
        findViewById(R.id.btn_splash_home).setOnClickListener(this);
        findViewById(R.id.btn_free_style_home).setOnClickListener(this);
        findViewById(R.id.btn_mirror_home).setOnClickListener(this);
        findViewById(R.id.btn_studio).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
    }

    // Ignores clicks that arrive within 900 ms of the previous accepted one.
    private boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        long TIME_DIFF = 900;
        // Example: an accepted click at 1000 ms stores 1000; a tap at 1500 gives 500 < 900 and is
        // dropped without updating lastClickTime, so a tap at 1950 (950 after it) is accepted.
        if (currentTime - lastClickTime < TIME_DIFF) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Creates the dialog that PreloadTask.onPreExecute shows, so it must be assigned before the
     * task is executed; the ImageLoader caches are cleared before the preload starts.
     */
    private void startLoading() {
        progressDialog = LoadingDialog.createWithMessage(this, getString(R.string.Please));
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A selectedMode with no matching case launches nothing. Studio mode also calls
     * Logger.showWithFrequency(20) after starting the activity.
     */
    private void openFunction() {
        switch (selectedMode) {
            case MODE_BLUR: {
                Intent intent = new Intent(MainActivity.this, FunctionActivity.class);
                intent.putExtra("0x00", 3);
                startActivity(intent);
                break;
            }
            case MODE_SQUARE: {
                Intent intent = new Intent(MainActivity.this, FunctionActivity.class);
                intent.putExtra("0x00", 2);
                startActivity(intent);
                break;
            }
            case MODE_SPLASH: {
                Intent intent = new Intent(MainActivity.this, FunctionActivity.class);
                intent.putExtra("0x00", 8);
                startActivity(intent);
                break;
            }
            case MODE_FREE_STYLE: {
                Intent intent = new Intent(MainActivity.this, FunctionActivity.class);
                intent.putExtra("0x00", 4);
                startActivity(intent);
                break;
            }
            case MODE_MIRROR: {
                Intent intent = new Intent(MainActivity.this, FunctionActivity.class);
                intent.putExtra("0x00", 6);
                startActivity(intent);
                break;
            }

            case MODE_STUDIO: {
                Intent intent = new Intent(MainActivity.this, FunctionActivity.class);
                intent.putExtra("0x00", 7);
                startActivity(intent);
                Logger.showWithFrequency(20);
                break;
            }
        }
    }

    /**
     * From Android 10 (Q) only read access is requested; below that, write access is requested
     * too. Dexter reports all results together, and only when all are granted is the save folder
     * created and the selected function opened. A denial shows DialogHelper's dialog with
     * PERMISSION_REQUEST_CODE, and a Dexter error shows a toast.
     */
    private void checkPermissionsAndOpen() {

        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request straight away without showing any rationale to the
                        // user.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            createSaveDirectory();
                            openFunction();
                        } else {
                            DialogHelper.showPermissionDeniedDialog(MainActivity.this, PERMISSION_REQUEST_CODE, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Logger.show runs only when exitAd.show() returns true.
     */
    private void showExitAd() {

        if (exitAd.show()) {
            Logger.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A return from the permission-denied dialog re-runs the check; if permissions are now
            // granted, the mode still held in selectedMode opens.
            case PERMISSION_REQUEST_CODE: {
                checkPermissionsAndOpen();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the activity directly; only the exit dialog's
        // onExit finishes it.
        showExitAd();
    }

    @Override
    public void onClick(View view) {

        // The debounce applies to every button, including rate.
        if (isClickTooFast()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_blur_home: {
                selectedMode = MODE_BLUR;
                checkPermissionsAndOpen();
                break;
            }
            case R.id.btn_square_home: {
                selectedMode = MODE_SQUARE;
                checkPermissionsAndOpen();
                break;
            }
            case R.id.btn_splash_home: {
                selectedMode = MODE_SPLASH;
                checkPermissionsAndOpen();
                break;
            }
            case R.id.btn_free_style_home: {
                selectedMode = MODE_FREE_STYLE;
                checkPermissionsAndOpen();
                break;
            }
            case R.id.btn_mirror_home: {
                selectedMode = MODE_MIRROR;
                checkPermissionsAndOpen();
                break;
            }

            case R.id.btn_studio: {
                selectedMode = MODE_STUDIO;
                checkPermissionsAndOpen();
                break;
            }

            case R.id.btn_rate: {
                // The rate button opens a cancelable dialog fragment and needs no permission
                // check.
                CrsDialogFragment crsDialogFragment = new CrsDialogFragment();
                crsDialogFragment.setCancelable(true);
                crsDialogFragment.show(getSupportFragmentManager(), "crsDialogFragment");
                Logger.show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before startLoading, which clears the caches of the ImageLoader singleton
        // configured here.
        initImageLoader();
        if (firstLaunch) {
            startLoading();
        }
        firstLaunch = false;

        setClickListeners();
        loadNativeAds();
        setupExitAd();
        // Logger is initialized on every creation and torn down in onDestroy.
        Logger.init(this, getString(R.string.ads_full));
        setLightStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: Logger and the cached native ads are released before
        // super.onDestroy.
        Logger.destroy();
        AdManager.getInstance().clearNativeAds();
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Non-static inner task, so it holds this activity until it finishes. onPreExecute shows the
     * dialog on the UI thread, doInBackground runs the loaders off it, and onPostExecute dismisses
     * the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The loaders run in order inside one try, so an exception in one skips the rest; it
            // is printed, and onPostExecute still dismisses the dialog.
            try {
                DataLoader.load();
                ResourceLoader.load();
                TemplateHelper.init();
                TemplateHelper.load(MainActivity.this, 17);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses only a dialog that exists and is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }
}
