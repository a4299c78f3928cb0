/*
 * Holds an overlay's asset path, its blend mode and the context used to decode it, and returns the
 * decoded texture through AppConfig.overlayCache, keyed by path, both as the bitmap and as the
 * thumbnail.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import dallavan.com.photoblender.utils.AppConfig;
import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * An overlay texture of the assets and the mode it is blended with. The decoded texture is kept
 * in AppConfig's overlay cache, so picking it again does not decode it again.
 */
public class OverlayItem extends FilterItem {

    private Context context;
    private BlendMode blendMode;
    private String path;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        if (path == null) {
            return null;
        }
        // The context is used only on a cache miss, so setContext must come before the first
        // getBitmap for a path.
        Bitmap bitmap = AppConfig.overlayCache.get(path);
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBitmap(context.getResources(), path);
            AppConfig.overlayCache.put(path, bitmap);
        }
        return bitmap;
    }

    @Override
    public Bitmap getThumbnail() {
        // The thumbnail is the full texture, shared with getBitmap through the cache.
        return getBitmap();
    }
}
