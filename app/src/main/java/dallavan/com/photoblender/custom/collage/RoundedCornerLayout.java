/*
 * Rebuilds a rounded-rectangle path whenever the size changes and clips the whole draw pass to it.
 */
package dallavan.com.photoblender.custom.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content and background are clipped to rounded corners (a quarter of the shorter
 * side).
 */
public class RoundedCornerLayout extends FrameLayout {

    private final Path clip = new Path();

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clearing this makes the framework call draw() even when there is no background, so the
        // clip is always applied.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 400×300 gives a radius of 75.
        float radius = Math.min(w, h) / 4f;
        clip.reset();
        clip.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
