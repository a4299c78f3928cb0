/*
 * Wraps one private SharedPreferences file for reading and writing int values. init may be called
 * again at any time and replaces the instance.
 */
package dallavan.com.photoblender.utils;

import android.content.Context;
import android.content.SharedPreferences;

import dallavan.com.photoblender.MyApplication;

/**
 * The app's one SharedPreferences store of int values. getInstance never returns null: after
 * release, or when init has not run in this process, it opens the store again from the
 * application.
 */
public class AppPreferences {

    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            init(MyApplication.getInstance());
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background; the new value can be read back at once from this
        // same store.
        preferences.edit().putInt(key, value).apply();
    }
}
