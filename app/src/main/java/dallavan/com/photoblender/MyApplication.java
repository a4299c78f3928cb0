/*
 * Application subclass that keeps itself as a static singleton and, when the process starts,
 * initializes Google Mobile Ads and creates the app-open ad manager.
 */
package dallavan.com.photoblender;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import dallavan.com.photoblender.utils.openAds.AppOpenManager;

import com.app.editor.photoeditor.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;
    public static AppOpenManager appOpenManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object to anything running after this point;
        // before onCreate it returns null.
        instance = this;
        MultiDex.install(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Kept in a static field so the manager lasts as long as the process.
        appOpenManager = new AppOpenManager(this, getString(R.string.open_ad_app_id));
    }
}
