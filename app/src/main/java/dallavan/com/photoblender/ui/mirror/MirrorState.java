/*
 * Holds the geometry of one mirror mode: the source rectangle, its rounded integer bounds, the
 * clip, outer, inner, handle and extra rectangles, and the matrices and rotation applied to it.
 * All fields are public, and the constructors keep the passed objects themselves rather than
 * copies, so changes the caller makes to them show up here. The shorter constructor leaves
 * innerRect, handleRect, inverseTransform and frameTransform null.
 */
package dallavan.com.photoblender.ui.mirror;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class MirrorState {
    private static final String TAG = "MirrorMode";
    public int mode;
    public RectF source;
    public Rect bounds;
    public RectF clipRect;
    public RectF outerRect;
    public RectF handleRect;
    public RectF innerRect;
    public Matrix transform;
    public Matrix inverseTransform;
    public Matrix frameTransform;
    public int rotation;
    public RectF extraRect;

    public static final int MODE_LEFT = 0;
    public static final int MODE_RIGHT = 1;
    public static final int MODE_TOP = 3;
    public static final int MODE_BOTTOM = 4;
    public static final int MODE_TOP_LEFT = 5;
    public static final int MODE_BOTTOM_RIGHT = 6;

    public Rect getBounds() {
        return bounds;
    }

    public RectF getSource() {
        return source;
    }

    /**
     * Copies the values into the existing source, so anyone sharing that RectF sees them, and then
     * refreshes bounds.
     */
    public void setSource(RectF source) {
        this.source.set(source);
        updateBounds();
    }

    /**
     * Rounds each edge to the nearest integer; for example, 0.4, 1.6, 10.5, 20.2 gives 0, 2, 11,
     * 20. Call it after changing source directly, or bounds goes stale.
     */
    public void updateBounds() {
        source.round(bounds);
    }


    public MirrorState(int mode, RectF source, RectF clipRect, RectF outerRect, Matrix transform, int rotation, RectF extraRect) {
        this.bounds = new Rect();
        this.mode = mode;
        this.source = source;
        this.source.round(bounds);
        this.clipRect = clipRect;
        this.outerRect = outerRect;
        this.transform = transform;
        this.rotation = rotation;
        this.extraRect = extraRect;
    }

    public MirrorState(int mode, RectF source, RectF clipRect, RectF outerRect, RectF innerRect, RectF handleRect,
                       Matrix transform, Matrix inverseTransform, Matrix frameTransform, int rotation, RectF extraRect) {
        this.bounds = new Rect();
        this.mode = mode;
        this.source = source;
        this.source.round(bounds);
        this.clipRect = clipRect;
        this.outerRect = outerRect;
        this.handleRect = handleRect;
        this.innerRect = innerRect;
        this.transform = transform;
        this.inverseTransform = inverseTransform;
        this.frameTransform = frameTransform;
        this.rotation = rotation;
        this.extraRect = extraRect;
    }



}
