/*
 * Reads screen size in pixels and converts dp to pixels from the display metrics.
 */
package dallavan.com.photoblender.utils;

import android.content.Context;

public class DimensionUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: at density 2.625, 16 dp is 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same as dpToPx.
     */
    public static int scale(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
