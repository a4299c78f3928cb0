/*
 * Builds a splash picture from three bitmaps: the caller's source, a grey copy made in setBitmap,
 * and a shape mask loaded in setShape. sourceMatrix scales the source into view pixels, and
 * maskMatrix places the mask over it. resetMask rebuilds that placement whenever either bitmap
 * changes, and touches then drag, scale and turn the mask. render draws the outside image whole
 * and the inside image only where the mask covers it; drawContent and drawTo both use render,
 * drawTo with both matrices stretched to a larger canvas. Nothing is drawn until all three bitmaps
 * exist, so setShape and setBitmap may come in either order.
 */
package dallavan.com.photoblender.custom.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * Splash effect: the source in grey, with the colour source showing through a movable shape
 * (StyleMode.COLOR), or the reverse (StyleMode.GRAY). Drag moves the shape; two fingers scale and
 * turn it.
 */
public class SplashShapeView extends ReDrawView {

    private Bitmap sourceBitmap, grayBitmap, maskBitmap;
    private float sourceScale = 1f;
    private StyleMode styleMode = StyleMode.COLOR;
    /**
     * Mask to view coordinates, and source to view coordinates.
     */
    private Matrix maskMatrix = new Matrix(), sourceMatrix = new Matrix();
    /**
     * Touch state: lastPoint is where the one-finger drag was at the last event. startDistance and
     * startAngle hold the two-finger span and line angle of the previous move, not of the gesture
     * start, because each move applies only the change since then.
     */
    private final PointF lastPoint = new PointF();
    private float startDistance, startAngle;
    private boolean twoFingers;

    public SplashShapeView(Context context) {
        super(context);
    }

    /**
     * Shape n uses the mask "splash/<n>_mask.png", centred and fitted to the source's shorter
     * side.
     */
    public void setShape(int n) {
        BitmapUtils.recycle(maskBitmap);
        maskBitmap = BitmapUtils.loadBitmap(getResources(), "splash/" + n + "_mask.png");
        resetMask();
        invalidate();
    }

    /**
     * scale is view px per source px.
     */
    public void setBitmap(Bitmap src, float scale) {
        sourceBitmap = src;
        // sourceScale must be set before resetMask below, which uses it for the last step of the
        // mask placement.
        sourceScale = scale;
        sourceMatrix = new Matrix();
        sourceMatrix.postScale(scale, scale);
        BitmapUtils.recycle(grayBitmap);
        // The grey copy has the source's size, so both share sourceMatrix; a saturation-0 colour
        // matrix turns each pixel grey as it is drawn.
        grayBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0);
        Paint grayPaint = new Paint();
        grayPaint.setColorFilter(new ColorMatrixColorFilter(gray));
        new Canvas(grayBitmap).drawBitmap(src, 0, 0, grayPaint);
        resetMask();
        invalidate();
    }

    public void setStyleMode(StyleMode styleMode) {
        this.styleMode = styleMode;
        invalidate();
    }

    /**
     * Recycles the grey copy and the mask; the source belongs to the caller.
     */
    public void release() {
        BitmapUtils.recycle(grayBitmap);
        BitmapUtils.recycle(maskBitmap);
        grayBitmap = null;
        maskBitmap = null;
    }

    private void resetMask() {
        maskMatrix = new Matrix();
        if (sourceBitmap == null || maskBitmap == null) {
            return;
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        // Worked example: a 1000x800 source and a 500x500 mask give ratio 800/500 = 1.6. The mask
        // becomes 800x800 and is moved by (100, 0) to sit centred in source pixels; with
        // sourceScale 0.5 it ends up 400x400 at (50, 0) in view pixels.
        float ratio = Math.min(w, h) / (float) Math.max(maskBitmap.getWidth(), maskBitmap.getHeight());
        maskMatrix.postScale(ratio, ratio);
        maskMatrix.postTranslate((w - maskBitmap.getWidth() * ratio) / 2, (h - maskBitmap.getHeight() * ratio) / 2);
        maskMatrix.postScale(sourceScale, sourceScale);
    }

    @Override
    public void drawContent(Canvas canvas) {
        render(canvas, sourceMatrix, maskMatrix);
    }

    /**
     * Renders at the canvas size, which is the source size when saving.
     */
    public void drawTo(Canvas canvas) {
        // ratio maps view pixels to canvas pixels: a 500 px wide view drawn to a 1000 px canvas
        // gives 2. The matrices are copied so the on-screen placement stays as it is, and the view
        // must have been laid out, since getWidth() is the divisor.
        float ratio = (float) canvas.getWidth() / getWidth();
        Matrix sm = new Matrix(sourceMatrix);
        Matrix mm = new Matrix(maskMatrix);
        sm.postScale(ratio, ratio);
        mm.postScale(ratio, ratio);
        render(canvas, sm, mm);
    }

    private void render(Canvas canvas, Matrix sm, Matrix mm) {
        if (sourceBitmap == null || grayBitmap == null || maskBitmap == null) {
            return;
        }
        Bitmap inside = styleMode == StyleMode.COLOR ? sourceBitmap : grayBitmap;
        Bitmap outside = styleMode == StyleMode.COLOR ? grayBitmap : sourceBitmap;
        canvas.drawBitmap(outside, sm, paint);
        // The mask and the inside image go into their own layer, so srcInMode combines the inside
        // image with the mask alone and not with the outside image already on the canvas;
        // restoring the layer lays the cut-out on top.
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        canvas.drawBitmap(maskBitmap, mm, paint);
        paint.setXfermode(srcInMode);
        canvas.drawBitmap(inside, sm, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                twoFingers = false;
                lastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    startDistance = distance(event);
                    startAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen drags again from where it is.
                twoFingers = false;
                // When index 0 lifts, the staying finger is index 1 in this event but becomes
                // index 0 afterwards, which is the one ACTION_MOVE drags by with getX().
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint.set(event.getX(stay), event.getY(stay));
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Factors are per move: a span going from 100 to 120 px scales by 1.2 about
                    // the midpoint of the two fingers. Angles come from atan2 with y growing down,
                    // so an increase is a clockwise turn, matching postRotate.
                    maskMatrix.postScale(distance / startDistance, distance / startDistance, midX, midY);
                    maskMatrix.postRotate(angle - startAngle, midX, midY);
                    startDistance = distance;
                    startAngle = angle;
                } else if (!twoFingers) {
                    maskMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    lastPoint.set(event.getX(), event.getY());
                }
                invalidate();
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    public enum StyleMode {
        COLOR,
        GRAY
    }
}
