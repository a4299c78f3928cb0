// Stand-in for the maker's ad library (com.dallavan.core): loads a banner into a container; it never gets one and reports failure.
package com.dallavan.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class BannerAdLoader {

    private static final int ERROR_CODE_NO_FILL = 3;

    private Listener listener;

    private BannerAdLoader() {
    }

    public static BannerAdLoader with(Activity activity, ViewGroup container) {
        return new BannerAdLoader();
    }

    // Same as with.
    public static BannerAdLoader create(Activity activity, ViewGroup container) {
        return with(activity, container);
    }

    public BannerAdLoader setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
        // Reported later on the main thread, to whichever listener is set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener;
                if (current == null) {
                    return;
                }
                current.onAdFailed(ERROR_CODE_NO_FILL);
                current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public interface Listener {

        default void onAdLoaded() {
        }

        default void onAdFailed(int errorCode) {
        }

        default void onAdFailedToLoad(int errorCode) {
        }
    }
}
