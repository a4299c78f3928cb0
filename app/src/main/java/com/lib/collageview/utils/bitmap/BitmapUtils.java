/*
 * Static helpers with two decode paths: one reads file or asset paths, the other downsamples large
 * files. A weak registry also marks placeholder bitmaps, so a slot holding one counts as empty.
 */
package com.lib.collageview.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Bitmap loading for the collage: files, assets, and the placeholder of an emptied slot.
 */
public class BitmapUtils {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;
    /**
     * The keys are weak, so a placeholder no longer referenced elsewhere drops out and the set
     * never keeps bitmaps alive.
     */
    private static final Set<Bitmap> placeholders = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Loads an absolute file path (starting with "/") or an asset path; null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path.startsWith("/")) {
            // decodeFile returns null for an unreadable file instead of throwing.
            return BitmapFactory.decodeFile(path);
        }
        // try-with-resources closes the stream, and a missing asset gives null.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes a file with the largest power-of-two sample size that keeps both sides at least
     * maxSize (or the whole image when it is smaller).
     */
    public static Bitmap decodeSampled(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image size.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles while both halved sides stay at least maxSize. For 4000 × 3000 with 1000 it
        // stops at 2 (2000 × 1500), since 4 would bring the height to 750.
        while (options.outWidth / (options.inSampleSize * 2) >= maxSize
                && options.outHeight / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A light grey bitmap of the old bitmap's size (512 x 512 without one) that stands for an
     * empty slot.
     */
    public static Bitmap createPlaceholder(Bitmap old) {
        // A null or recycled bitmap gives the 512 × 512 default.
        int width = old == null || old.isRecycled() ? 512 : old.getWidth();
        int height = old == null || old.isRecycled() ? 512 : old.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLACEHOLDER_COLOR);
        placeholders.add(bitmap);
        return bitmap;
    }

    public static boolean isPlaceholder(Bitmap bitmap) {
        return placeholders.contains(bitmap);
    }
}
