/*
 * Maps the drawable's bounds through the image matrix and shifts them by the padding, giving the
 * image's rectangle in view coordinates.
 */
package dallavan.com.photoblender.custom.flares;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that tells where in it the image is drawn.
 */
public class TagImageView extends AppCompatImageView {

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawn image in view px; empty without an image.
     */
    public RectF getDrawImageRect() {
        RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(rect);
            // The image matrix works in content coordinates, so padding is added afterwards.
            // Example: bounds 400×300, scale 0.5, translate (10, 0) and padding 8 give (18, 8,
            // 218, 158).
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        return rect;
    }
}
