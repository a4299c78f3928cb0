/*
 * Static fields shared across the whole process; nothing here clears or recycles them, so values
 * stay until overwritten.
 */
package dallavan.com.photoblender.data;

import android.graphics.Bitmap;

/**
 * Bitmaps handed from one editor screen to another.
 */
public class BitmapHolder {

    public static Bitmap bitmap;
    public static Bitmap currentBitmap;
    public static Bitmap originalBitmap;
    public static Bitmap resultBitmap;
    public static Bitmap sourceBitmap;
    public static Bitmap editedBitmap;
}
