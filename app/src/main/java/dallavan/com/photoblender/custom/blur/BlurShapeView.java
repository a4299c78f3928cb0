/*
 * Draws a blurred, downscaled copy of a source bitmap across the view, then a sharp region of the
 * same bitmap cut out by a mask. In shape mode the mask is a circle or an asset shape with a
 * shadow beneath it, placed by transformMatrix, which touch gestures move, scale and rotate. In
 * touch mode the mask is the path traced by the finger. Both modes draw the mask into a saved
 * layer, then the source through srcInMode, and merge the layer back. setSourceBitmap creates
 * sourceMatrix and the first blur; applyBlur rebuilds the blur, and drawScaled repeats the drawing
 * on a canvas of another size.
 */
package dallavan.com.photoblender.custom.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import dallavan.com.photoblender.custom.splash.ReDrawView;
import dallavan.com.photoblender.utils.BitmapUtils;

import imaging.effect.blur.util.FastBlur;

public class BlurShapeView extends ReDrawView {

    /**
     * Gesture states for onTouchEvent: DRAG moves the shape, ZOOM_ROTATE scales and rotates it,
     * and POINTER_UP waits for the next move to re-anchor the drag.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_DRAG = 1;
    protected static final int STATE_POINTER_UP = 2;
    protected static final int STATE_ZOOM_ROTATE = 3;
    /**
     * Minimum movement in pixels along either axis before a new curve segment is added to the
     * touch path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private int saveLayerCount;
    private float baseScale;
    private ShapeMode mode = ShapeMode.shape;
    private Bitmap blurredBitmap, sourceBitmap;
    /**
     * 1 selects the generated circle and any other value selects asset images; 3 also gets a
     * smaller, tilted placement in updateTransform.
     */
    private int shapeType = 1;
    private Bitmap shadowBitmap; // Shadow drawn beneath the shape
    private Matrix transformMatrix, sourceMatrix; // Mask transform and source bitmap transform

    private float sourceScale = 1f; // scale applied to the source bitmap
    protected int state = STATE_IDLE;
    /**
     * Finger position at the previous drag step, so each move translates by the difference.
     */
    protected PointF lastPoint = new PointF();
    /**
     * Midpoint between the two fingers, used as the centre for scaling and rotating.
     */
    protected PointF pivot = new PointF();
    protected PointF touchPoint = new PointF();
    /**
     * Distance and angle at the previous two-finger step; each move applies only the change since
     * then.
     */
    protected float startDistance;
    protected float startAngle;

    private Bitmap maskBitmap; // bitmap used as mask
    /**
     * Last point added to touchPath, compared against TOUCH_TOLERANCE.
     */
    private float lastX, lastY;

    private Path touchPath = new Path();

    {
        // Instance initializers run right after the superclass constructor, before any constructor
        // body here, so every instance starts with the circle mask.
        setShapeType(1);
    }

    public BlurShapeView(Context context) {
        this(context, null);
    }

    public BlurShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Frees the current mask and shadow before setShapeType replaces them; the blurred bitmap is
     * kept.
     */
    private void recycleShapeBitmaps() {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = null;

        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
        }
        shadowBitmap = null;
    }

    /**
     * Maps progress to a radius between 5 and 55; for example, progress 50 gives 5 + 50·50/100 =
     * 30.
     */
    private float getBlurRadius(int progress) {
        return interpolate(progress, 5, 55);
    }

    /**
     * Linear: progress 0 returns min and 100 returns max, and values outside that range
     * extrapolate past them.
     */
    private float interpolate(int progress, float min, float max) {
        return min + progress * (max - min) / 100f;
    }

    /**
     * Reads pointers 0 and 1, so it is only valid on events with two or more pointers.
     */
    private void setMidPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * Rebuilds the mask placement from scratch in source-bitmap pixels, so any drag, zoom or
     * rotation made so far is lost. If either bitmap is missing, only the final scale remains.
     */
    private void updateTransform() {
        transformMatrix = new Matrix();
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && maskBitmap != null && !maskBitmap.isRecycled()) {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            // Shape 3 is fitted to the shorter side divided by 1.3, centred, and tilted 15 degrees
            // about the bitmap centre. Example: a 600×800 source with a 400×400 mask gives ratio
            // 600/1.3/400 ≈ 1.154, a 461.5-px mask and an offset of (69.2, 169.2).
            if (shapeType == 3) {
                if (w < h) {
                    float ratio = w / 1.3f / maskBitmap.getWidth();
                    transformMatrix.postScale(ratio, ratio);
                } else {
                    float ratio = h / 1.3f / maskBitmap.getHeight();
                    transformMatrix.postScale(ratio, ratio);
                }
                float[] p = new float[2];
                p[0] = maskBitmap.getWidth();
                p[1] = maskBitmap.getHeight();
                transformMatrix.mapPoints(p);
                float dx = (w - p[0]) / 2;
                float dy = (h - p[1]) / 2;

                // Transform mask
                transformMatrix.postTranslate(dx, dy);
                transformMatrix.postRotate(15, w / 2, h / 2);
            } else {
                // Other shapes fill the shorter side and centre on the longer one. Example: a
                // 600×800 source with a 400×400 mask gives ratio 1.5 and a mapped height of 600,
                // so dx = 0 and dy = (800 − 600)/2 = 100.
                if (w < h) {
                    float ratio = (float) w / maskBitmap.getWidth();
                    transformMatrix.postScale(ratio, ratio);
                    float[] p = new float[2];
                    p[0] = 0;
                    p[1] = maskBitmap.getHeight();
                    transformMatrix.mapPoints(p);
                    float dx = p[0];
                    float dy = (h - p[1]) / 2;

                    // Transform mask
                    transformMatrix.postTranslate(dx, dy);
                } else {
                    float ratio = (float) h / maskBitmap.getHeight();
                    transformMatrix.postScale(ratio, ratio);
                    float[] p = new float[2];
                    p[0] = maskBitmap.getWidth();
                    p[1] = 0;
                    transformMatrix.mapPoints(p);
                    float dx = (w - p[0]) / 2;
                    float dy = p[1];

                    // Transform mask
                    transformMatrix.postTranslate(dx, dy);
                }
            }
        }
        // Applied last so the placement, computed in bitmap pixels, lines up with sourceMatrix,
        // which holds only this same scale.
        transformMatrix.postScale(sourceScale, sourceScale);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0; atan2 keeps it between −180 and
     * 180.
     */
    private float getAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }


    /**
     * calculate the distance between two fingers F1, F2
     */
    private double getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Adds a quadratic curve with the previous point as control and the midpoint as end, which
     * smooths the stroke. Moves under TOUCH_TOLERANCE on both axes do not update the last point,
     * so small moves add up until one passes it.
     */
    private void addSmoothPoint(PointF point) {
        float dx = Math.abs(point.x - lastX);
        float dy = Math.abs(point.y - lastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            touchPath.quadTo(lastX, lastY, (point.x + lastX) / 2, (point.y + lastY) / 2);
            lastX = point.x;
            lastY = point.y;
        }
    }

    private void startPath(PointF point) {
        touchPath.reset();
        touchPath.moveTo(point.x, point.y);
        lastX = point.x;
        lastY = point.y;
    }

    /**
     * The closing line is added and the path is then reset, so once the finger lifts, touch mode
     * has no path left to draw.
     */
    private void endPath() {
        touchPath.lineTo(lastX, lastY);
        touchPath.reset();
    }

    /**
     * Draws the blur stretched to bounds, then the sharp region for the current mode. The paint is
     * shared with the masking steps, so its alpha is set to opaque before them and its xfermode is
     * cleared after each.
     */
    @Override
    public void drawContent(Canvas canvas) {

        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            canvas.drawBitmap(blurredBitmap, null, bounds, paint);
        }
        paint.setAlpha(255);

        // Without a mask, only the blur is drawn.
        if (mode == ShapeMode.shape) {
            if (maskBitmap == null || maskBitmap.isRecycled()) return;

            if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
                // The shadow is drawn outside the layer with the mask's matrix, so it sits under
                // the cut-out shape.
                canvas.drawBitmap(shadowBitmap, transformMatrix, paint);
            }

            // draw shape of source bitmap
            int layer = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, transformMatrix, paint);
            }
            paint.setXfermode(srcInMode);

            // draw source bitmap
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
            }

            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        }

        // In touch mode the path is drawn into the layer as the mask, so the sharp region follows
        // the finger until endPath resets it.
        if (mode == BlurShapeView.ShapeMode.touch) {
            int layer = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawPath(touchPath, paint);

            paint.setXfermode(srcInMode);
            canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Frees the mask, shadow and blur; sourceBitmap is left alone.
     */
    public void releaseBitmaps() {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = null;

        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
        }
        shadowBitmap = null;

        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }
        blurredBitmap = null;
    }

    /**
     * Renders the picture onto a canvas of another size. Both matrices are copied and scaled by
     * canvas width over view width, so the on-screen placement is unchanged, and the blur fills
     * the whole canvas. Example: a 1080-px canvas for a 540-px view scales by 2.
     */
    public void drawScaled(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float ratio = (float) w / viewWidth;

        Matrix sm = new Matrix();
        sm.set(sourceMatrix);

        Matrix tm = new Matrix();
        tm.set(transformMatrix);

        sm.postScale(ratio, ratio);
        tm.postScale(ratio, ratio);

        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            canvas.drawBitmap(blurredBitmap, null, new Rect(0, 0, w, h), paint);
        }
        if (mode == ShapeMode.shape) {
            if (maskBitmap == null || maskBitmap.isRecycled()) return;

            canvas.drawBitmap(shadowBitmap, tm, paint);

            // draw shape of source bitmap
            int layer = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(maskBitmap, tm, paint);
            paint.setXfermode(srcInMode);

            // draw source bitmap
            canvas.drawBitmap(sourceBitmap, sm, paint);

            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        }

        if (mode == BlurShapeView.ShapeMode.touch) {

            saveLayerCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawPath(touchPath, paint);
            paint.setXfermode(srcInMode);
            canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(saveLayerCount);

        }
    }

    /**
     * Type 1 draws a white circle of radius 185 in a 400×400 mask and the same circle in black
     * with a 12-px shadow; other types load "<type>_mask.png" and "<type>_shadow.png" from assets.
     * It then resets the placement.
     */
    public void setShapeType(int type) {
        recycleShapeBitmaps();
        if (type == 1) {
            maskBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            shadowBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            Canvas shadowCanvas = new Canvas(shadowBitmap);

            paint.setColor(Color.WHITE);
            maskCanvas.drawCircle(200, 200, 185, paint);

            paint.setColor(Color.BLACK);
            paint.setShadowLayer(12, 0, 0, Color.BLACK);
            shadowCanvas.drawCircle(200, 200, 185, paint);
            // Clears the shadow layer so later drawing with the shared paint has no shadow.
            paint.setShadowLayer(0, 0, 0, 0);
        } else {
            maskBitmap = BitmapUtils.loadBitmapFromAssets(getResources(), "blur/blur_frame/" + type + "_mask.png");
            shadowBitmap = BitmapUtils.loadBitmapFromAssets(getResources(), "blur/blur_frame/" + type + "_shadow.png");
        }
        shapeType = type;
        updateTransform();
        invalidate();
    }

    // Rotate blur shape
    public void rotateBy(float angle) {
        // Post-concatenated, so each gesture step applies on top of the current placement, about
        // the current finger midpoint.
        transformMatrix.postRotate(angle, pivot.x, pivot.y);
        invalidate();
    }

    // Scale blur shape
    public void scaleBy(float factor) {
        transformMatrix.postScale(factor, factor, pivot.x, pivot.y);
        invalidate();
    }

    public void translateBy(float offsetX, float offsetY) {
        transformMatrix.postTranslate(offsetX, offsetY);
        invalidate();
    }

    // Blur original bitmap
    public void applyBlur(int progress, Context context) {
        // Example: progress 20 gives radius 5 + 20·50/100 = 15, the same radius setSourceBitmap
        // uses.
        int radius = (int) getBlurRadius(progress);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {

            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();

            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            blurredBitmap = null;
            Bitmap scaledBitmap;
            // Sizes up to 400×400 are copied. A width over 400 is scaled to 400 wide (900×1200
            // becomes 400×533); otherwise a height over 400 is scaled to 400 tall (300×900 becomes
            // 133×400). drawContent stretches the result back to bounds.
            if (w <= 400 && h <= 400) {
                scaledBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else if (w > 400) {
                float r = 400 / (float) w;
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 400, (int) (h * r), true);
            } else {
                float r = 400 / (float) h;
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (w * r), 400, true);
            }

            blurredBitmap = FastBlur.blur(scaledBitmap, radius, true);

        }
        invalidate();
    }

    /**
     * Handles every gesture itself and always returns true. One finger drags the mask and also
     * extends the touch path, while a second finger switches to zoom and rotate about the finger
     * midpoint. Both happen in either mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.set(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("action down ", "");

                    startPath(touchPoint);
                    state = STATE_DRAG;
                    lastPoint.set(touchPoint.x, touchPoint.y);

                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("ACTION_POINTER_DOWN up ", "");
                    endPath();
                    state = STATE_IDLE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.d("ACTION_POINTER_DOWN ", "ACTION_POINTER_DOWN " + event.getActionIndex());
                    if (event.getPointerCount() == 2) {
                        // Start zoom and rotate
                        if (event.getActionIndex() < 1) {
                            lastPoint.set(touchPoint.x, touchPoint.y);
                        }
                        startDistance = (float) getDistance(event);
                        startAngle = getAngle(event);
                        state = STATE_ZOOM_ROTATE;

                        setMidPoint(pivot, event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After a finger lifts, the next move re-anchors lastPoint instead of jumping
                    // the shape by the gap to the remaining finger.
                    state = STATE_POINTER_UP;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    Log.d("ACTION_POINTER move ", "");
                    // The path grows on every move, even during a two-finger gesture.
                    addSmoothPoint(touchPoint);
                    float dx = touchPoint.x - lastPoint.x;
                    float dy = touchPoint.y - lastPoint.y;

                    if (state == STATE_DRAG) {
                        Log.d("ACTION_POINTER ", "1111");
                        // Directly drag point
                        translateBy(dx, dy); // Move
                        lastPoint.set(touchPoint.x, touchPoint.y);
                    }

                    if (state == STATE_POINTER_UP) {
                        Log.d("ACTION_POINTER ", "222");
                        state = STATE_DRAG;
                        lastPoint.set(touchPoint.x, touchPoint.y);
                    }
                    Log.d("MOVE ", " " + state);
                    if (state == STATE_ZOOM_ROTATE) {
                        Log.d("ACTION_POINTER ", "444");
                        // Keep scale and rotate with midpoint between-finger
                        float distance = (float) getDistance(event);
                        float angle = getAngle(event);
                        setMidPoint(pivot, event);

                        // Ratio and angle change are taken against the previous step, and the
                        // references are then updated, so changes compose step by step. Example:
                        // fingers going from 200 to 220 px apart scale by 1.1.
                        float scale = distance / startDistance;
                        float rotate = angle - startAngle;

                        Log.d("SACLE ", " "+(distance / startDistance));
                        scaleBy(scale);

                        startDistance = distance;


                        rotateBy(rotate);
                        startAngle = angle;
                    } else {
                        Log.d("ACTION_POINTER ", "333");
                    }
                    break;
                }

            }
        return true;
    }

    /**
     * Creates sourceMatrix, builds the initial blur at a fixed radius of 15 and fits the mask to
     * the new bitmap. sourceScale maps bitmap pixels to view pixels for both the source and the
     * mask.
     */
    public void setSourceBitmap(Bitmap sourceBitmap, float sourceScale) {
        this.sourceBitmap = sourceBitmap;
        sourceMatrix = new Matrix();
        sourceMatrix.postScale(sourceScale, sourceScale);
        this.sourceScale = sourceScale;

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {

            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            // The old blur is recycled here and replaced by the new one built below.
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }

            Bitmap scaledBitmap;
            if (w <= 400 && h <= 400) {
                scaledBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else if (w > 400) {
                float r = 400 / (float) w;
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 400, (int) (h * r), true);
            } else {
                float r = 400 / (float) h;
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (w * r), 400, true);
            }

            blurredBitmap = FastBlur.blur(scaledBitmap, 15, true);
        }
        updateTransform();
        invalidate();
    }

    /**
     * Chooses what cuts the sharp region out of the blur: the placed shape mask, or the finger's
     * path.
     */
    public enum ShapeMode {
        shape,
        touch
    }
}
