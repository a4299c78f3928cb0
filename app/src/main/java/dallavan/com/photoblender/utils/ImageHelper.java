/*
 * Shows the interstitial ad through Logger.show.
 */
package dallavan.com.photoblender.utils;

import android.content.Context;

import com.dallavan.core.Logger;

/**
 * The fragments' ad helper: shows the interstitial through the ad library.
 */
public class ImageHelper {

    /**
     * Does no setup and returns the same helper, so calls can be chained.
     */
    public ImageHelper init(Context context) {
        return this;
    }

    public void showAd() {
        Logger.show();
    }
}
