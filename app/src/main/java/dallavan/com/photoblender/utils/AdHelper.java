package dallavan.com.photoblender.utils;

import android.content.Context;

import com.dallavan.core.Logger;

/**
 * The fragments' ad helper: shows the interstitial through the ad library.
 */
public class AdHelper {

    public AdHelper init(Context context) {
        return this;
    }

    public void showAd() {
        Logger.show();
    }
}
