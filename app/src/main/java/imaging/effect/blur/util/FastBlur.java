/*
 * Blurs a bitmap in an int array: three passes, each blurring every row and then every column with
 * a sliding-window box average. The pixels are read out once, blurred, and written back once at
 * the end. The bitmap returned is either the source or a mutable copy of it.
 */
package imaging.effect.blur.util;

import android.graphics.Bitmap;

/**
 * A fast blur: three box blurs of the given radius, across then down, which come close to a
 * gaussian blur.
 */
public class FastBlur {

    /**
     * Returns the blurred bitmap. With canReuseInBitmap and a mutable source, the source itself is
     * blurred and returned; otherwise a copy is. A radius below 1 returns the source unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return source;
        }
        // The copy is mutable and ARGB_8888, so setPixels below is allowed on it.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // One scratch line long enough for either a row or a column.
        int[] buffer = new int[Math.max(width, height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < height; y++) {
                boxBlur(pixels, y * width, 1, width, radius, buffer);
            }
            for (int x = 0; x < width; x++) {
                // A column starts at index x and steps a whole row width to reach the next pixel.
                boxBlur(pixels, x, width, height, radius, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs the count pixels at start, start + step, ... with a running sum per channel; the
     * edges are repeated beyond the ends.
     */
    private static void boxBlur(int[] pixels, int start, int step, int count, int radius, int[] buffer) {
        long a = 0, r = 0, g = 0, b = 0;
        int window = radius * 2 + 1;
        // The first window is centred on pixel 0 with clamped indices, so the edge pixel counts
        // radius + 1 times.
        for (int i = -radius; i <= radius; i++) {
            int p = pixels[start + clamp(i, count) * step];
            // The >>> keeps alpha unsigned; >> would make alphas above 127 negative.
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            // Each channel is averaged over 2 * radius + 1 values; with radius 1, a row 0, 0, 90
            // gives 0, 30, 60.
            buffer[i] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
            int out = pixels[start + clamp(i - radius, count) * step];
            // Slides the window one pixel: it drops index i - radius and adds i + radius + 1, both
            // clamped into the line.
            int in = pixels[start + clamp(i + radius + 1, count) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
        // Results go to the buffer first because the sums above still need the unblurred
        // neighbours.
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }

    private static int clamp(int index, int count) {
        return Math.max(0, Math.min(count - 1, index));
    }
}
