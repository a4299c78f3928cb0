/*
 * Resizes bitmaps by one scale factor on both axes, so pictures keep their aspect. Each side is
 * rounded and kept at least 1 px, so createScaledBitmap always gets a valid size.
 */
package dallavan.com.photoblender.custom.square;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Bitmap sizing for the square editor.
 */
public class BitmapUtilsSquare {

    /**
     * Returns src scaled to fit inside width x height, keeping its aspect.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        // Example: 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25, so the result is 500x250.
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }

    /**
     * Returns the tile of a repeating background: src scaled, keeping its aspect, so that its
     * shorter side is the screen width and one tile covers the square. Null when src is null or
     * recycled.
     */
    public static Bitmap prepareBackground(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        // With a 1080 px wide screen, a 2000x1000 source scales by 1.08 to 2160x1080.
        float scale = (float) Resources.getSystem().getDisplayMetrics().widthPixels / Math.min(src.getWidth(), src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }
}
