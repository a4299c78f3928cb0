/*
 * Draws the source through a scale-then-centre matrix onto a new canvas, so the source covers the
 * target and any overflow on one axis is cut off evenly on both sides.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {

    /**
     * A new mutable width x height bitmap filled with the source, scaled to cover it and centred.
     * Never the source itself, so the result may be changed in place.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // For example, 400x300 into 200x200: scale 0.667 makes the source about 267x200, shifted
        // left by about 33 px.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
