/*
 * Keeps app-open ad state: isAdAvailable always answers false, the constructor stores neither
 * argument, and a finish listener can be set and is held.
 */
package dallavan.com.photoblender.utils.openAds;

import android.app.Application;

/**
 * App-open ads. The ad stand-ins never deliver an ad, so none is ever available or showing and
 * the finish listener is only kept.
 */
public class AppOpenManager {

    /**
     * Static, so every instance and every caller share one flag.
     */
    public static boolean isShowingAd = false;
    private OnAdFinishedListener onAdFinishedListener;

    public AppOpenManager(Application application, String adUnitId) {
    }

    public boolean isAdAvailable() {
        return false;
    }

    public void setOnAdFinishedListener(OnAdFinishedListener listener) {
        onAdFinishedListener = listener;
    }

    public interface OnAdFinishedListener {
        void onAdFinished();
    }
}
