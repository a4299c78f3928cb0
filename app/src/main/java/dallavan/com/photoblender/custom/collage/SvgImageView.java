/*
 * Draws the item's polygons itself when an item is set and the view is not in magazine mode;
 * otherwise it falls back to normal image drawing. Each polygon is scaled uniformly to fit inside
 * a padded square. It is also shrunk about its own centre, so neighbouring slots show a gap.
 */
package dallavan.com.photoblender.custom.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.lib.collageview.helpers.svg.SVGItem;

import java.util.List;

/**
 * A square template thumbnail: the template's slots as light grey shapes on white, fitted to the view. A
 * magazine thumbnail shows its image drawable instead.
 */
public class SvgImageView extends AppCompatImageView {

    private static final int SLOT_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SVGItem item;
    private boolean isMagazine;

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(SLOT_COLOR);
    }

    public void setItem(SVGItem item) {
        this.item = item;
        // Clears any earlier drawable, so a magazine image has to be set after setItem, not
        // before.
        setImageDrawable(null);
        invalidate();
    }

    public void setIsMagazine(boolean isMagazine) {
        this.isMagazine = isMagazine;
        invalidate();
    }

    public void setWidth(int width) {
        // Needs layout params to exist already, as they do once the view has been added to a
        // parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    /**
     * Square: as tall as it is wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isMagazine || item == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawColor(Color.WHITE);
        float pad = getWidth() / 16f;
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        // Example: a 160 px view gives pad 10 and size 140; a 1000×500 item gets scale 0.14, is
        // drawn 140×70 and is translated by (10, 45).
        float scale = size / Math.max(item.getWidth(), item.getHeight());
        float inset = 0.02f * Math.max(item.getWidth(), item.getHeight());
        canvas.save();
        canvas.translate((getWidth() - item.getWidth() * scale) / 2, (getHeight() - item.getHeight() * scale) / 2);
        for (List<float[]> slot : item.getPolygons()) {
            RectF box = SVGItem.bounds(slot);
            // The inset is in item units, like the box: a 300×500 slot with inset 20 gets k =
            // 260/300 ≈ 0.87, and a slot no wider than twice the inset gets k = 0 and disappears.
            float k = Math.max(0, Math.min(box.width(), box.height()) - 2 * inset) / Math.min(box.width(), box.height());
            canvas.save();
            canvas.scale(k, k, box.centerX() * scale, box.centerY() * scale);
            canvas.drawPath(SVGItem.toPath(slot, scale, scale), paint);
            canvas.restore();
        }
        canvas.restore();
    }
}
