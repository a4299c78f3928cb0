/*
 * Thin wrappers over android.util.Log. debug, log with a tag and logTag write debug entries under
 * the caller's tag. info, log without a tag and print use TAG, at info, debug and verbose level.
 */
package com.lib.collageview.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class Logger {
    private static final String TAG = "PhotoEditor";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void print(String message) {
        Log.v(TAG, message);
    }
}
