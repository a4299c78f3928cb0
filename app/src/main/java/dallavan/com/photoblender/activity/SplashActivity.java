/*
 * Holds the splash screen until its ads are settled, then opens the main screen once. onCreate
 * starts an interstitial load, asks for three native ads that go to the shared AdManager, and
 * registers a finish listener with the app-open ad manager. Each ad callback calls tryNavigate,
 * which moves on only when the interstitial is settled, the native count has reached three and no
 * app-open ad is showing. The app-open finish listener navigates on its own after a short delay.
 * The navigated flag, shared by both paths and by onDestroy, keeps goToMain from running twice.
 */
package dallavan.com.photoblender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.MyApplication;
import dallavan.com.photoblender.utils.AppPreferences;
import dallavan.com.photoblender.utils.openAds.AppOpenManager;

import com.app.editor.photoeditor.R;
import com.dallavan.core.AdManager;
import com.dallavan.core.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class SplashActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    /**
     * True once the interstitial has loaded, failed, or been skipped because an app-open ad is
     * already available.
     */
    private boolean fullAdDone = false;
    /**
     * Counts delivered native ads; a failure jumps it straight to NATIVE_DONE_COUNT.
     */
    private int adLoadCount = 0;
    private static final int NATIVE_DONE_COUNT = 3; // native 3 cai, full 1 cai
    /**
     * Guards goToMain; it is set before navigating on either path, and again on destroy.
     */
    private boolean navigated = false;


    private void loadInterstitialAd() {
        // When an app-open ad is ready, no interstitial is loaded and interstitialAd stays null,
        // so goToMain shows none.
        if (MyApplication.appOpenManager.isAdAvailable()) {
            fullAdDone = true;
            return;
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Both callbacks mark the interstitial as settled, so a failed load does not keep the
        // splash waiting.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                fullAdDone = true;
                tryNavigate();
            }
            @Override
            public void onAdLoaded() {
                fullAdDone = true;
                tryNavigate();
            }
        });
    }

    private void loadNativeAd() {
        // Asks for NATIVE_DONE_COUNT ads in one request; they arrive one by one through the
        // callback below, so tryNavigate sees the count rise step by step.
        new AdLoader.Builder(this, getString(R.string.admob_native_ad))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    // Stored in the shared AdManager singleton rather than shown here.
                    AdManager.getInstance().addNativeAd(unifiedNativeAd);
                    // tryNavigate needs at least NATIVE_DONE_COUNT: each delivered ad adds one, and
                    // ads delivered after a failure has set the count take it past that.
                    adLoadCount++;
                    tryNavigate();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // không làm app kẹt nếu native fail
                        adLoadCount = NATIVE_DONE_COUNT;
                        tryNavigate();
                    }
                })
                .build()
                .loadAds(new AdRequest.Builder().build(), NATIVE_DONE_COUNT);
    }

    private void tryNavigate() {
        // All must hold, and it navigates only once. While an app-open ad is on screen this waits,
        // and the finish listener navigates instead.
        if (!navigated && fullAdDone && adLoadCount >= NATIVE_DONE_COUNT && !AppOpenManager.isShowingAd) {
            navigated = true;
            goToMain();
        }
    }

    /**
     * Counts each completed splash in preferences. From the fifth onward, the interstitial is
     * shown over the main screen just started, if it loaded and no app-open ad is on screen.
     * Example: a stored count of 4 becomes 5 and passes the check.
     */
    public void goToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        int showSplash = AppPreferences.getInstance().getInt("KEY_SHOW_SPLASH", 0);
        showSplash++;
        AppPreferences.getInstance().putInt("KEY_SHOW_SPLASH", showSplash);
        if (showSplash >= 5) {
            if (!AppOpenManager.isShowingAd) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
        // Clears the listener before finishing so the app-open manager no longer calls back into
        // this activity.
        MyApplication.appOpenManager.setOnAdFinishedListener(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_splash);
        // Preferences need initialising here because goToMain reads and writes AppPreferences.
        AppPreferences.init(this);
        Logger.init(getApplicationContext(), getApplication().getString(R.string.ads_full));
        loadInterstitialAd();
        loadNativeAd();
        // tryNavigate refuses while an app-open ad is showing, so this listener is the path onward
        // after one finishes; it posts goToMain 300 ms later on the main thread's handler.
        MyApplication.appOpenManager.setOnAdFinishedListener(() -> {
            if (!navigated) {
                navigated = true;
                new Handler().postDelayed(this::goToMain, 300);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before it navigated opens no main screen later, from an ad callback or
        // the app-open manager, which no longer holds it.
        navigated = true;
        MyApplication.appOpenManager.setOnAdFinishedListener(null);
    }
}
