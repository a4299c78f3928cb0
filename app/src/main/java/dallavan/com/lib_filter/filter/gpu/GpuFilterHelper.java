// CPU stand-in for the GPU renderer (no OpenGL here): filters run on bitmaps with android.graphics.
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import dallavan.com.lib_filter.filter.callback.FilterCallback;
import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Builds blend filters and renders a filter on a full-size bitmap.
 */
public class GpuFilterHelper {

    /**
     * A filter that blends overlay, stretched to the photo, onto the photo with mode; its
     * intensity mixes the blend with the photo, so intensity 0 leaves the photo as it is.
     */
    public static GPUFilter createBlendFilter(Context context, BlendMode mode, Bitmap overlay) {
        // The filter keeps a reference to overlay, not a copy; if overlay is null or recycled when
        // the filter renders, the result is a plain copy of the photo.
        return new BlendFilter(mode, overlay);
    }

    /**
     * Renders filter on src into a new bitmap and hands it to callback, on the calling (main)
     * thread. Neither src nor filter is changed.
     */
    public static void applyFilter(Bitmap src, GPUFilter filter, FilterCallback callback) {
        // The callback runs before applyFilter returns, and it receives a new bitmap, never src.
        callback.onFiltered(filter.apply(src));
    }

    private static class BlendFilter extends GPUFilter {

        private final BlendMode mode;
        private final Bitmap overlay;

        BlendFilter(BlendMode mode, Bitmap overlay) {
            this.mode = mode;
            this.overlay = overlay;
        }

        @Override
        protected Bitmap render(Bitmap src) {
            // The photo copy is the blend destination, so the xfermode combines overlay pixels
            // with photo pixels; mixing by intensity is left to GPUFilter.apply.
            Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
            if (overlay != null && !overlay.isRecycled()) {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setXfermode(new PorterDuffXfermode(mode.mode));
                // A null source rect takes the whole overlay and stretches it to the output rect
                // whatever its aspect ratio, e.g. a square texture over a 4000x3000 photo.
                new Canvas(out).drawBitmap(overlay, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
            }
            return out;
        }
    }
}
