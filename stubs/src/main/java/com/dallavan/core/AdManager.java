// Stand-in for the maker's ad library (com.dallavan.core): the shared pool of loaded native ads; it stays empty here.
package com.dallavan.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final List<Object> nativeAds = new ArrayList<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public List<Object> getNativeAds() {
        return nativeAds;
    }

    public void addNativeAd(UnifiedNativeAd nativeAd) {
        nativeAds.add(nativeAd);
    }

    public void clearNativeAds() {
        nativeAds.clear();
    }
}
