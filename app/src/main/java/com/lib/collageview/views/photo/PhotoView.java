/*
 * Builds the slot's outline path and bounds from a polygon and draws the photo through a mask
 * layer: the outline is painted into an offscreen layer, then the photo is painted with SRC_IN so
 * only pixels inside it stay. getPhotoMatrix computes the placement fresh on every draw from
 * orientation, zoom and the two offsets, which setBitmap and reset clear. Until setShape runs,
 * draw and contains do nothing. takeContent copies these values and the border from another slot
 * but keeps this slot's shape.
 */
package com.lib.collageview.views.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.utils.bitmap.BitmapUtils;

import java.util.List;

/**
 * One photo slot of a collage: its shape in view pixels and the photo in it. The photo is centre
 * cropped into the shape, then turned and mirrored (orientation), zoomed and moved by the user.
 * Not an Android view: CollageView draws it.
 */
public class PhotoView {

    private static final int EMPTY_COLOR = 0xFFE0E0E0;
    private static final int PLUS_COLOR = 0xFF9E9E9E;

    /**
     * Null until setShape runs; draw and contains check it.
     */
    private List<float[]> polygon;
    private Path path = new Path();
    private final RectF bounds = new RectF();
    private Bitmap bitmap;
    private boolean changed;
    /**
     * Turns and mirrors, applied about the photo's centre because getPhotoMatrix first centres the
     * photo on the origin.
     */
    private final Matrix orientation = new Matrix();
    /**
     * zoom() keeps this between 1 and 5; at 1 the photo just covers the slot.
     */
    private float zoom = 1f;
    /**
     * The move from the centre as a fraction of slot width or height; getPhotoMatrix clamps it.
     */
    private float offsetX;
    private float offsetY;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * SRC_IN makes this paint draw only where the mask already is.
     */
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PhotoView(float borderWidth) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.TRANSPARENT);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(borderWidth / 3);
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Places the slot: its polygon in view pixels, and the corner radius of its outline.
     */
    public void setShape(List<float[]> polygon, float cornerRadius) {
        this.polygon = polygon;
        path = SVGItem.toPath(polygon, 1, 1);
        bounds.set(SVGItem.bounds(polygon));
        // One effect serves the mask, border and selection, so all three follow the same rounded
        // corners; 0 or less gives sharp corners.
        CornerPathEffect corners = cornerRadius > 0 ? new CornerPathEffect(cornerRadius) : null;
        maskPaint.setPathEffect(corners);
        borderPaint.setPathEffect(corners);
        selectionPaint.setPathEffect(corners);
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean contains(float x, float y) {
        return polygon != null && SVGItem.contains(polygon, x, y);
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Puts a photo in the slot, centred, without turn, mirror, zoom or move.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        orientation.reset();
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * No photo, or the placeholder of a deleted one.
     */
    public boolean isEmpty() {
        // A placeholder counts as empty here, yet draw paints it as a grey photo, with no plus
        // sign.
        return bitmap == null || bitmap.isRecycled() || BitmapUtils.isPlaceholder(bitmap);
    }

    public void setBorderColor(int color) {
        borderPaint.setShader(null);
        borderPaint.setColor(color);
    }

    public void setBorderPattern(Bitmap pattern) {
        // An opaque colour makes the shader draw at full alpha and lets the border pass draw's
        // alpha check.
        borderPaint.setColor(Color.BLACK);
        borderPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    /**
     * Empties the slot.
     */
    public void reset() {
        setBitmap(null);
        changed = false;
    }

    public void rotate90() {
        // Rotates about the origin, which getPhotoMatrix makes the photo's centre; four calls
        // bring it back to the start.
        orientation.postRotate(90);
    }

    public void mirror() {
        // Flips across the vertical axis after the turns made so far, so it mirrors the photo as
        // it now appears.
        orientation.postScale(-1, 1);
    }

    /**
     * Moves the photo by a fraction of the slot's width and height, no further than its edges:
     * the photo always covers the slot.
     */
    public void move(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
        // Clamps the new offsets at once, which needs a bitmap.
        getPhotoMatrix();
    }

    public void zoom(float factor) {
        // Multiplies, then clamps: zoom 4 times 1.5 gives 5.
        zoom = Math.max(1f, Math.min(5f, zoom * factor));
    }

    /**
     * Takes the photo, its orientation, zoom and move, border and change mark of another slot.
     */
    public void takeContent(PhotoView other) {
        bitmap = other.bitmap;
        changed = other.changed;
        // Copies the values, so later turns of one slot don't affect the other; the bitmap itself
        // is shared.
        orientation.set(other.orientation);
        zoom = other.zoom;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        borderPaint.setColor(other.borderPaint.getColor());
        borderPaint.setShader(other.borderPaint.getShader());
    }

    /**
     * The photo's matrix: centre crop of the turned photo into the slot bounds, then zoom and move.
     * The move is first bounded to the photo's spare at its current turn, zoom and slot.
     */
    public Matrix getPhotoMatrix() {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postConcat(orientation);
        // The box of the turned photo: after 90 degrees a 400 × 200 photo measures 200 × 400.
        RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        turned.offset(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        orientation.mapRect(turned);
        // The larger ratio makes the photo cover the slot. For example, 400 × 200 unturned into
        // 100 × 100 gives max(0.25, 0.5) = 0.5, so the photo becomes 200 × 100.
        float scale = Math.max(bounds.width() / turned.width(), bounds.height() / turned.height()) * zoom;
        matrix.postScale(scale, scale);
        // Half the scaled photo's overhang as a fraction of the slot. 200 on 100 gives (2 - 1) / 2
        // = 0.5, and 100 on 100 gives 0. An offset of 0.5 moves the photo 50 px, which puts its
        // edge on the slot's edge.
        float spareX = (turned.width() * scale / bounds.width() - 1) / 2, spareY = (turned.height() * scale / bounds.height() - 1) / 2;
        // The clamped offsets are stored, so a later zoom out or turn also pulls an earlier move
        // back in.
        offsetX = Math.max(-spareX, Math.min(spareX, offsetX));
        offsetY = Math.max(-spareY, Math.min(spareY, offsetY));
        matrix.postTranslate(bounds.centerX() + offsetX * bounds.width(), bounds.centerY() + offsetY * bounds.height());
        return matrix;
    }

    /**
     * Draws the photo clipped to the slot's (rounded) shape, or the empty slot with a plus sign,
     * then the border, and on it a thin selection outline.
     */
    public void draw(Canvas canvas, boolean selected, int selectionColor) {
        if (polygon == null) {
            return;
        }
        // The layer is one pixel larger than the bounds so the antialiased edge of the mask isn't
        // cut off.
        int layer = canvas.saveLayer(bounds.left - 1, bounds.top - 1, bounds.right + 1, bounds.bottom + 1, null);
        maskPaint.setColor(Color.BLACK);
        canvas.drawPath(path, maskPaint);
        if (bitmap == null || bitmap.isRecycled()) {
            // The empty fill and the plus also use SRC_IN, so they stay inside the shape.
            photoPaint.setColor(EMPTY_COLOR);
            canvas.drawRect(bounds, photoPaint);
            // Each arm is an eighth of the smaller side, and its stroke a quarter of that: a 200 ×
            // 160 slot gets a plus 40 px across and 5 px thick.
            float arm = Math.min(bounds.width(), bounds.height()) / 8;
            photoPaint.setColor(PLUS_COLOR);
            photoPaint.setStrokeWidth(arm / 4);
            canvas.drawLine(bounds.centerX() - arm, bounds.centerY(), bounds.centerX() + arm, bounds.centerY(), photoPaint);
            canvas.drawLine(bounds.centerX(), bounds.centerY() - arm, bounds.centerX(), bounds.centerY() + arm, photoPaint);
        } else {
            canvas.drawBitmap(bitmap, getPhotoMatrix(), photoPaint);
        }
        // Composites the masked layer. The border and selection are drawn after it without the
        // mask, so half of each stroke lies outside the shape.
        canvas.restoreToCount(layer);
        if (Color.alpha(borderPaint.getColor()) > 0) {
            canvas.drawPath(path, borderPaint);
        }
        if (selected) {
            selectionPaint.setColor(selectionColor);
            // Drawn on top of the border, at a third of its width.
            canvas.drawPath(path, selectionPaint);
        }
    }
}
