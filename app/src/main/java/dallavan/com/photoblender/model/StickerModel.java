/*
 * Immutable holder of a sticker's bitmap, transform matrix and alpha. It keeps the Bitmap and
 * Matrix references it is given without copying them, so changes made to that Matrix elsewhere
 * show up here.
 */
package dallavan.com.photoblender.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as the editors draw it into the saved picture: bitmap, matrix in picture pixels and
 * opacity.
 */
public class StickerModel {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int alpha;

    public StickerModel(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }
}
