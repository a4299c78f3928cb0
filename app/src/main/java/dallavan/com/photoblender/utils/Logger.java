package dallavan.com.photoblender.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "PhotoEditor";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
