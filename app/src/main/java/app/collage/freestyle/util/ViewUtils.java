/*
 * Screen and density helpers for the free-style views; dpToPx rounds, so 1.5 dp at density 2 gives
 * 3 px.
 */
package app.collage.freestyle.util;

import android.content.Context;

import dallavan.com.photoblender.utils.DimensionUtils;

public class ViewUtils {

    public static int getScreenWidth(Context context) {
        return DimensionUtils.getScreenWidth(context);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
