/*
 * Shrinks whichever of the offered width or height is too long for the ratio, then measures the
 * card with both as exact sizes.
 */
package dallavan.com.photoblender.custom.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

/**
 * The card around the collage: it measures itself to the largest box of its ratio (width over
 * height) that fits in the space it is given.
 */
public class MyCardView extends CardView {

    private float ratio = 1f;

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests a new layout so the new ratio takes effect on the next measure pass.
     */
    public void setCollageViewRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Example at ratio 1.5: 1000×500 offered gives 750×500, and 1000×800 offered gives
        // 1000×667.
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
