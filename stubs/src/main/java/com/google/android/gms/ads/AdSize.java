// Stand-in for Google Mobile Ads (old 19.x API): the size of a banner, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // A full-width banner of the standard 50 dp height.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed here, while the SDK derives an adaptive height from the device.
        return new AdSize(width, 50);
    }
}
