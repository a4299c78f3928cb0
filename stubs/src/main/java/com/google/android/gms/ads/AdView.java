// Stand-in for Google Mobile Ads (old 19.x API): a banner view that stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The size is dropped here, while the SDK keeps it for the banner's layout.
     */
    public void setAdSize(AdSize adSize) {
    }

    // No banner ever loads; no caller listens on this view, so there is nobody to tell.
    public void loadAd(AdRequest request) {
    }
}
