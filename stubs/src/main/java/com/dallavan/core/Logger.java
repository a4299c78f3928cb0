// Stand-in for the maker's ad library (com.dallavan.core): its interstitial controller (not a log); there is no ad to show, so every call does nothing.
package com.dallavan.core;

import android.content.Context;

public class Logger {

    private Logger() {
    }

    public static void init(Context context, String adUnitId) {
    }

    public static void show() {
    }

    public static void showWithFrequency(int frequency) {
    }

    public static void onBack() {
    }

    public static void onExit(int frequency) {
    }

    public static void destroy() {
    }
}
