/*
 * Gives the free-style menus one call for decoding asset images, passing the request straight to
 * the shared bitmap loader.
 */
package app.collage.freestyle.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import dallavan.com.photoblender.utils.BitmapUtils;

public class ImageUtils {

    /**
     * Decodes an image of the assets; null when it can't be read.
     */
    public static Bitmap getBitmapFromAsset(Resources resources, String path) {
        return BitmapUtils.loadBitmap(resources, path);
    }
}
