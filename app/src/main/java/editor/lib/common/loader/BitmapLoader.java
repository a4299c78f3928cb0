/*
 * Loads images from a Uri or file path in three reads of the same source: one for the bounds, one
 * for the down-sampled decode, and one for the EXIF orientation. The load, loadFromUri,
 * loadFromPath and decodeBitmap variants all end in loadBitmap, and any IOException or
 * RuntimeException along the way gives null.
 */
package editor.lib.common.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos down-sampled to fit a size, turned upright by their EXIF orientation. Every
 * method returns null when the photo can't be read.
 */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        // Keeps the application context, so holding a loader does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A decoded stream is used up, so each pass opens the Uri again.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // outWidth and outHeight were filled by the bounds-only pass above.
            options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // rotate passes a null bitmap through unchanged, so a failed decode returns null
                // here too.
                return rotate(bitmap, new ExifInterface(in));
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public Bitmap load(Context context, Uri uri, int maxWidth, int maxHeight) {
        return loadBitmap(context, uri, maxWidth, maxHeight);
    }

    public Bitmap loadFromUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        return loadBitmap(context, uri, maxWidth, maxHeight);
    }

    public Bitmap loadFromPath(String path, int maxWidth, int maxHeight) {
        return loadBitmap(context, Uri.fromFile(new File(path)), maxWidth, maxHeight);
    }

    public Bitmap decodeBitmap(String path, int maxWidth) {
        // With Integer.MAX_VALUE as the height limit the height test in sampleSize can never pass,
        // so only the width decides the sampling.
        return loadFromPath(path, maxWidth, Integer.MAX_VALUE);
    }

    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        // Doubles while one more halving would still meet or exceed a limit. For 4000x3000 into
        // 1000x1000, 1 becomes 2 (2000 >= 1000), then 4 (1000 >= 1000), and stops at 4 because 500
        // and 375 are below 1000, giving 1000x750.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees = exif.getRotationDegrees();
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the rotated pixels; this returns a new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
