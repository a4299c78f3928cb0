/*
 * Decodes asset images and recycles bitmaps without failing on missing or already recycled input.
 */
package dallavan.com.photoblender.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes an image of the assets; null when it can't be read.
     */
    public static Bitmap loadBitmap(Resources resources, String assetPath) {
        // try-with-resources closes the asset stream; an image that cannot be decoded also gives
        // null, through decodeStream.
        try (InputStream in = resources.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same as loadBitmap.
     */
    public static Bitmap loadBitmapFromAssets(Resources resources, String assetPath) {
        return loadBitmap(resources, assetPath);
    }

    public static void recycle(Bitmap bitmap) {
        // The checks make repeated or null calls do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
