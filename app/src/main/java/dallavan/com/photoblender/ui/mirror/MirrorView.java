/*
 * Draws a photo in one mirror layout inside the view and lets a drag move the region that gets
 * mirrored. setBitmap must run first: it builds one MirrorState per layout from the photo's
 * halves, its quarters and three flip matrices, then picks one through setMode. onDraw and render
 * both go through drawState. drawState draws the selected source region into its target rect and
 * then again through each flip. Touch moves only the current state's source rect, so every other
 * layout keeps its own position.
 */
package dallavan.com.photoblender.ui.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo in one mirror layout, fitted to the view. Dragging moves the part of the photo
 * that is repeated.
 */
public class MirrorView extends View {

    /**
     * The layouts in list order: left half to the right, right half to the left, top half down,
     * bottom half up, top-left quarter to all four, bottom-right quarter to all four.
     */
    public static final int[] MODES = {MirrorState.MODE_LEFT, MirrorState.MODE_RIGHT, MirrorState.MODE_TOP,
            MirrorState.MODE_BOTTOM, MirrorState.MODE_TOP_LEFT, MirrorState.MODE_BOTTOM_RIGHT};

    private Bitmap bitmap;
    private final List<MirrorState> states = new ArrayList<>();
    private MirrorState state;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final PointF lastPoint = new PointF();

    public MirrorView(Context context) {
        super(context);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The rect objects and flips are shared between states, but each state's first rect is a new
     * copy. Dragging in one layout therefore cannot move the halves or quarters that other layouts
     * use. Calling this again discards all earlier drag offsets.
     */
    public void setBitmap(Bitmap bitmap, int mode) {
        this.bitmap = bitmap;
        states.clear();
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        RectF left = new RectF(0, 0, w / 2, h), right = new RectF(w / 2, 0, w, h);
        RectF top = new RectF(0, 0, w, h / 2), bottom = new RectF(0, h / 2, w, h);
        RectF topLeft = new RectF(0, 0, w / 2, h / 2), topRight = new RectF(w / 2, 0, w, h / 2);
        RectF bottomLeft = new RectF(0, h / 2, w / 2, h), bottomRight = new RectF(w / 2, h / 2, w, h);
        Matrix flipX = flip(-1, 1, w, h), flipY = flip(1, -1, w, h), flipXY = flip(-1, -1, w, h);
        RectF all = new RectF(0, 0, w, h);
        states.add(new MirrorState(MirrorState.MODE_LEFT, new RectF(left), left, right, flipX, 0, all));
        states.add(new MirrorState(MirrorState.MODE_RIGHT, new RectF(right), right, left, flipX, 0, all));
        states.add(new MirrorState(MirrorState.MODE_TOP, new RectF(top), top, bottom, flipY, 0, all));
        states.add(new MirrorState(MirrorState.MODE_BOTTOM, new RectF(bottom), bottom, top, flipY, 0, all));
        states.add(new MirrorState(MirrorState.MODE_TOP_LEFT, new RectF(topLeft), topLeft, topRight, bottomLeft,
                bottomRight, flipX, flipY, flipXY, 0, all));
        states.add(new MirrorState(MirrorState.MODE_BOTTOM_RIGHT, new RectF(bottomRight), bottomRight, bottomLeft, topRight,
                topLeft, flipX, flipY, flipXY, 0, all));
        setMode(mode);
    }

    /**
     * Scales by -1 on an axis around the photo's centre, which mirrors across the middle line.
     * With w = 100 and flipX, x = 20 maps to 80, so the left half [0, 50] lands on [50, 100].
     */
    private static Matrix flip(float sx, float sy, float w, float h) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, w / 2, h / 2);
        return matrix;
    }

    /**
     * An unknown mode leaves the current state as it was, which is null before any match. When
     * setMode runs before setBitmap, the list is empty and nothing is drawn.
     */
    public void setMode(int mode) {
        for (MirrorState s : states) {
            if (s.mode == mode) {
                state = s;
            }
        }
        invalidate();
    }

    /**
     * The current layout at the photo's size.
     */
    public Bitmap render() {
        // Draws in photo pixels without the view's fit scale or centring, so the result has the
        // photo's exact size. setBitmap and a matching mode must have run first, or bitmap or
        // state is null.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawState(new Canvas(result));
        return result;
    }

    /**
     * The repeated part goes into clipRect, and through each flip into the other rects.
     */
    private void drawState(Canvas canvas) {
        // A half layout draws two copies. When the state has an inverseTransform, two more copies
        // are drawn, four in all.
        canvas.drawBitmap(bitmap, state.bounds, state.clipRect, paint);
        drawCopy(canvas, state.transform);
        if (state.inverseTransform != null) {
            drawCopy(canvas, state.inverseTransform);
            drawCopy(canvas, state.frameTransform);
        }
    }

    private void drawCopy(Canvas canvas, Matrix flip) {
        // save and restore keep each flip from adding onto the next copy's matrix.
        canvas.save();
        canvas.concat(flip);
        canvas.drawBitmap(bitmap, state.bounds, state.clipRect, paint);
        canvas.restore();
    }

    private float getScale() {
        // Fits the whole photo inside the view. A 1080×1920 view with a 2000×1000 photo gives
        // min(0.54, 1.92) = 0.54.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || state == null) {
            return;
        }
        float scale = getScale();
        canvas.save();
        // Centres the scaled photo. In the example above, the height is 1000 × 0.54 = 540, so the
        // offset is (1920 − 540) / 2 = 690 down and 0 across.
        canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        drawState(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN is what makes the view receive the later MOVE events.
        if (bitmap == null || state == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // The photo follows the finger, so the repeated part moves the other way, and it
                // stays inside the photo.
                float scale = getScale();
                RectF source = new RectF(state.getSource());
                float dx = -(event.getX() - lastPoint.x) / scale;
                float dy = -(event.getY() - lastPoint.y) / scale;
                // The offset is clamped so the source rect never leaves the photo. On a 100-wide
                // photo with the source at [0, 50] and scale 0.5, a finger move of 30 px to the
                // left gives dx = +60. That is clamped to 100 − 50 = 50, so the source becomes
                // [50, 100].
                dx = Math.max(-source.left, Math.min(bitmap.getWidth() - source.right, dx));
                dy = Math.max(-source.top, Math.min(bitmap.getHeight() - source.bottom, dy));
                source.offset(dx, dy);
                state.setSource(source);
                // lastPoint advances even when the move was clamped, so a move pushed past the
                // edge is dropped and not stored up.
                lastPoint.set(event.getX(), event.getY());
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
