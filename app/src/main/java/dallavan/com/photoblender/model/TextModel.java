/*
 * Holds what is needed to draw one text into the saved picture: the rendered text bitmap, the
 * matrix that places it in picture pixels, and the paint to draw it with.
 */
package dallavan.com.photoblender.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text as the editors draw it into the saved picture: its rendered bitmap, matrix in picture
 * pixels and text paint.
 */
public class TextModel {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint;

    /**
     * The three objects are stored as given and are not copied, so changing a Matrix or Paint
     * afterwards also changes this model.
     */
    public TextModel(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
