// CPU stand-in for the GPU renderer (no OpenGL here): each filter renders with android.graphics.
package dallavan.com.lib_filter.filter.gpu.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * One image filter. A colour filter gives its ColorMatrix; a filter that draws overrides render.
 * The intensity (0..1, default 1) mixes the filtered image over the input.
 */
public abstract class GPUFilter {

    /**
     * Values at or below 0 skip rendering and values at or above 1 skip the mix, so out-of-range
     * values act as 0 or 1.
     */
    protected float intensity = 1f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * The colour matrix of a colour filter, or null for a filter that draws.
     */
    protected ColorMatrix getColorMatrix() {
        return null;
    }

    /**
     * Renders the filter on src at the current intensity. The result is always a new mutable
     * ARGB_8888 bitmap of the same size; src is left as it is.
     */
    public Bitmap apply(Bitmap src) {
        if (intensity <= 0f) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap filtered = render(src);
        if (intensity >= 1f) {
            return filtered;
        }
        // The partial case draws the full-strength result with alpha over a copy of the input:
        // intensity 0.3 gives alpha 77, about 30 percent filtered and 70 percent original for
        // opaque pixels.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setAlpha(Math.round(intensity * 255));
        new Canvas(out).drawBitmap(filtered, 0, 0, paint);
        // filtered is no longer needed once it has been drawn, so it is recycled here; out belongs
        // to the caller.
        filtered.recycle();
        return out;
    }

    /**
     * Renders the filter at full strength into a new bitmap.
     */
    protected Bitmap render(Bitmap src) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        ColorMatrix matrix = getColorMatrix();
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        // A fresh bitmap rather than a copy, drawn through the colour filter; with no matrix the
        // draw is a plain copy.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }
}
