/*
 * Abstract base view whose onDraw refreshes the cached width, height and full-view bounds, then
 * passes the canvas to the subclass's drawContent. It also provides one smoothed Paint and
 * prebuilt Porter-Duff transfer modes for subclasses to composite with.
 */
package dallavan.com.photoblender.custom.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReDrawView extends View {
    protected Paint paint = new Paint();

    /**
     * Built once here, so drawContent need not allocate modes on every frame.
     */
    protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    protected PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    /**
     * These stay zero until the first onDraw.
     */
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected Rect bounds = new Rect();

    public ReDrawView(Context context) {
        super(context);
        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * All three constructors call this, so the paint settings hold however the view is created.
     */
    private void initPaint() {
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Clears the flag that lets the framework skip onDraw for this view, so drawContent still
        // runs.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // For example, a 1080 by 1920 view gets bounds (0, 0, 1080, 1920).
        bounds.set(0, 0, viewWidth, viewHeight);

        drawContent(canvas);
    }

    // Called on every draw after the size fields and bounds are updated.
    abstract public void drawContent(Canvas canvas);
}
