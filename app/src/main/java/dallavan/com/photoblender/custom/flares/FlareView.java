/*
 * Keeps a light point, which is reset to the quarter point of the view on each size change and
 * moved by touch. It draws every element of the current group along the line from that point
 * through the centre. The same drawing routine serves both the screen and getResultBitmap, so the
 * exported layer matches what is shown.
 */
package dallavan.com.photoblender.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A layer of flare elements on the line from a light source through the centre. Dragging moves
 * the light source.
 */
public class FlareView extends View {

    private FlareGroup flareGroup;
    /**
     * Strength of the whole group, 0 to 100.
     */
    private int groupAlpha = 100;
    /**
     * In view px; it is reset in onSizeChanged, so a dragged position is lost when the size
     * changes.
     */
    private final PointF light = new PointF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private SizeChangedListener sizeChangedListener;

    public FlareView(Context context) {
        super(context);
    }

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedListener(SizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public void setFlareGroup(FlareGroup flareGroup) {
        this.flareGroup = flareGroup;
        invalidate();
    }

    public void setGroupAlpha(int alpha) {
        this.groupAlpha = alpha;
        invalidate();
    }

    /**
     * The flare layer at the view's size, transparent where there is no flare.
     */
    public Bitmap getResultBitmap() {
        // Returns null before the view has been laid out, since a bitmap with a zero side cannot
        // be created.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawFlares(new Canvas(result));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: an 800×600 view starts the light at (200, 150).
        light.set(w / 4f, h / 4f);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFlares(canvas);
    }

    private void drawFlares(Canvas canvas) {
        if (flareGroup == null) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float side = Math.min(getWidth(), getHeight());
        for (FlareGroup.Element element : flareGroup.elements) {
            if (element.bitmap == null) {
                continue;
            }
            // Example in that view: the centre is (400, 300), and position 1.6 gives (520, 390).
            float x = light.x + (centerX - light.x) * element.position;
            float y = light.y + (centerY - light.y) * element.position;
            // A size of 0.2 on a 600 px shorter side gives a 120 px square; the bitmap is
            // stretched into that square whatever its aspect.
            float half = side * element.size / 2;
            // Uses integer maths: alpha 160 at strength 50 gives 80.
            paint.setAlpha(element.alpha * groupAlpha / 100);
            canvas.drawBitmap(element.bitmap, null, new RectF(x - half, y - half, x + half, y + half), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                light.set(event.getX(), event.getY());
                invalidate();
                // Consuming ACTION_DOWN is what keeps the following MOVE events coming to this
                // view.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
