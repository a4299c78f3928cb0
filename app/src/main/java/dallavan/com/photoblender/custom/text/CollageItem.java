/*
 * Holds an overlay item as a bitmap plus one matrix from bitmap pixels to CollageView pixels.
 * Subclasses supply the bitmap through setContent, and CollageView draws it with getMatrix,
 * hit-tests it with contains and moves it by changing that matrix. Scaling and rotating pivot on
 * the mapped bitmap centre, so the item turns in place wherever it has been dragged.
 */
package dallavan.com.photoblender.custom.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An item laid over the photo: a bitmap and the matrix that maps it into CollageView coordinates.
 */
public abstract class CollageItem {

    public enum ItemType {
        STICKER, TEXT
    }

    protected final CollageView collageView;
    private final Matrix matrix = new Matrix();
    /**
     * Null until a subclass calls setContent; getCorners, contains, scale and rotate all read its
     * size.
     */
    private Bitmap bitmap;
    private CollageItemListener listener;

    public CollageItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract ItemType getType();

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The live matrix of the item: changes to it move the item.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(CollageItemListener listener) {
        this.listener = listener;
    }

    public CollageItemListener getListener() {
        return listener;
    }

    /**
     * Replaces the bitmap and keeps its centre where the old one's was.
     */
    protected void setContent(Bitmap content) {
        if (bitmap != null) {
            // preTranslate works in bitmap pixels, before any scale or turn, so the shift follows
            // the item's rotation. Example: swapping a 200x100 bitmap for a 300x100 one shifts by
            // (-50, 0), so the new centre (150, 50) lands where the old one (100, 50) was.
            matrix.preTranslate((bitmap.getWidth() - content.getWidth()) / 2f,
                    (bitmap.getHeight() - content.getHeight()) / 2f);
        }
        bitmap = content;
    }

    /**
     * The corners of the bitmap in view coordinates: top-left, top-right, bottom-right,
     * bottom-left, as x, y pairs.
     */
    public float[] getCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners);
        return corners;
    }

    public boolean contains(float x, float y) {
        // Mapping the touch back into bitmap pixels makes the test follow rotation and scale. The
        // point is inside when it falls within 0..width and 0..height there, edges included.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * Scales the item about its centre.
     */
    public void scale(float factor) {
        float[] center = getCenter();
        matrix.postScale(factor, factor, center[0], center[1]);
    }

    /**
     * Rotates the item about its centre, clockwise for positive degrees.
     */
    public void rotate(float degrees) {
        float[] center = getCenter();
        matrix.postRotate(degrees, center[0], center[1]);
    }

    private float[] getCenter() {
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    /**
     * What CollageView reports about an item, to the item's listener.
     */
    public interface CollageItemListener {
        /**
         * A tap made the item current; wasCurrent tells whether it already was.
         */
        void onItemSelected(CollageItem item, boolean wasCurrent);

        /**
         * The current item was deleted with its handle, or a tap on no item dropped it.
         */
        void onItemUnselected(CollageItem item);

        /**
         * A tap on no item ended the text edit mode.
         */
        void onItemKeyboardDismiss(CollageItem item);

        /**
         * A double tap on a text item.
         */
        void onItemEdit(CollageItem item);

        /**
         * The delete handle removed the item.
         */
        void onItemRemoved(CollageItem item);

        /**
         * addItem put the item on the view.
         */
        void onItemDismissed(CollageItem item);
    }
}
