/*
 * Shrinks a photo by an integer block size, then blurs it with BlurUtils and keeps the block size
 * for getBlockSize; cropBitmap cuts a region out of a bitmap.
 */
package dallavan.com.photoblender.custom.square;

import android.graphics.Bitmap;

import editor.lib.common.blur.BlurUtils;

/**
 * Builds the blurred pattern of a photo that the square shows behind it.
 */
public class SquareBitmapHelper {
    /**
     * The longer side of the pattern when no block size is given.
     */
    private static final int PATTERN_SIZE = 400;
    private int blockSize;

    /**
     * Returns src shrunk by blockSize (or, when blockSize <= 0, to about 400 px on its longer
     * side) and blurred by blurLevel. Null when src is null or recycled.
     */
    public Bitmap createSquareBitmap(Bitmap src, int blockSize, int blurLevel) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        if (blockSize <= 0) {
            // Example: a 4000x3000 photo gives 4000/400 = 10, so the pattern is 400x300. Anything
            // under 800 px on its longer side gives 1 and keeps its size.
            blockSize = Math.max(1, Math.max(src.getWidth(), src.getHeight()) / PATTERN_SIZE);
        }
        this.blockSize = blockSize;
        Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / blockSize),
                Math.max(1, src.getHeight() / blockSize), true);
        // createScaledBitmap can hand back src itself when the size does not change, so the third
        // argument passes whether small is a separate bitmap from src.
        return BlurUtils.blur(small, blurLevel, small != src);
    }

    /**
     * The block size of the last pattern built.
     */
    public int getBlockSize() {
        return blockSize;
    }

    public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height, boolean recycleSrc) {
        Bitmap result = Bitmap.createBitmap(src, x, y, width, height);
        // Bitmap.createBitmap may return src itself for a full-size crop, so src is recycled only
        // when the result is a different object.
        if (recycleSrc && result != src) {
            src.recycle();
        }
        return result;
    }
}
