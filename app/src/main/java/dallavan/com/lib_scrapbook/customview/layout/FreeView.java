/*
 * Keeps the photos as Items that resetItems builds from bitmapList and layoutItems places, plus
 * stickers added one by one; each Item draws its bitmap through its own matrix in view
 * coordinates. A touch picks an item with findItem and changes only that item's matrix, while a
 * delete updates bitmapList and calls the listener. getBitmapFilter must be called before
 * setFilter, which swaps the bitmap in both the item and bitmapList. getResultBitmap renders the
 * same drawing at any size by scaling the canvas.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import dallavan.com.lib_scrapbook.customview.border.BorderItem;
import dallavan.com.photoblender.utils.BitmapUtils;

/**
 * Free collage canvas. Back to front it draws the background (the view's colour, then a blurred
 * image or a layout image), the photos with their border, the layout's overlay, the stickers and,
 * on screen only, the selection. A touch selects the topmost item; one finger moves it, two fingers
 * scale and rotate it, and the handle at its top right corner deletes it.
 */
public class FreeView extends View {

    /**
     * Arrangements for each photo count: 0 grid, 1 tilted grid, 2 pile, 3 ring, 4 fan, 5 scatter.
     */
    private static final int COMPOSE_COUNT = 6;

    /**
     * Set only by removeItem, to the size of bitmapList after a photo is deleted.
     */
    public int bitmapCount;
    private final List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Drawing order is list order, so later items lie on top; findItem walks both lists from the
     * end.
     */
    private final List<Item> photos = new ArrayList<>();
    private final List<Item> stickers = new ArrayList<>();
    private Item selected;
    private Item filterItem;
    private int composeIndex;
    private Bitmap borderBitmap;
    private Bitmap blurBitmap;
    private Bitmap layoutImage;
    private Bitmap layoutOverlay;
    private OnDeleteItemListener onDeleteItemListener;
    /**
     * True only while getResultBitmap draws, so onDraw leaves out the selection.
     */
    private boolean drawingResult;
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch state from the previous event: one finger's point or two fingers' midpoint, plus their
     * distance and their angle in degrees.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(handleRadius / 4);
        selectionPaint.setColor(Color.rgb(33, 150, 243));
        handlePaint.setStrokeWidth(handleRadius / 4);
    }

    public void setBitmapList(List<Bitmap> bitmaps) {
        bitmapList.clear();
        bitmapList.addAll(bitmaps);
    }

    /**
     * Photo items anew from the bitmap list, untransformed; stickers stay.
     */
    public void resetItems() {
        photos.clear();
        for (Bitmap bitmap : bitmapList) {
            photos.add(new Item(bitmap));
        }
        // A selected photo no longer exists among the new items, so the selection is dropped; a
        // selected sticker stays selected.
        if (selected != null && !stickers.contains(selected)) {
            selected = null;
        }
    }

    public void setComposeIndex(int composeIndex) {
        this.composeIndex = composeIndex;
    }

    public int getComposeIndex() {
        return composeIndex;
    }

    public int getCountBitmapFromList() {
        return bitmapList.size();
    }

    public int getStickerFreeCount() {
        return photos.size();
    }

    /**
     * Places the photos in a width x height canvas by the arrangement of the compose index. Each
     * photo's longer side gets 80% of the canvas's shorter side, divided by the grid's columns.
     */
    public void layoutItems(int width, int height) {
        int n = photos.size();
        if (n == 0) {
            return;
        }
        // Grid size for n photos: n = 5 gives 3 columns and 2 rows, and in a 900x1200 canvas each
        // photo's longer side becomes 900 * 0.8 / 3 = 240.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + cols - 1) / cols;
        float size = Math.min(width, height) * 0.8f / cols;
        float middle = (n - 1) / 2f;
        // Seeded with the count, so the scatter arrangement comes out the same every time for the
        // same number of photos.
        Random random = new Random(n);
        for (int i = 0; i < n; i++) {
            // Grid centres: photo 4 of 5 lands in column 1, row 1, at 450, 900 in that canvas;
            // arrangements 0 and 1 keep these positions.
            float x = width * (i % cols + 0.5f) / cols;
            float y = height * (i / cols + 0.5f) / rows;
            float angle = 0;
            float t = n == 1 ? 0.5f : i / (n - 1f);
            switch (composeIndex % COMPOSE_COUNT) {
                case 1:
                    angle = i % 2 == 0 ? -8 : 8;
                    break;
                case 2:
                    // The pile steps each photo from the centre by 0.25 and 0.15 of the photo
                    // size, symmetrically about the middle index.
                    x = width / 2f + (i - middle) * size * 0.25f;
                    y = height / 2f + (i - middle) * size * 0.15f;
                    angle = i % 2 == 0 ? 10 : -10;
                    break;
                case 3:
                    // The ring angle starts at the top (-90 degrees) and runs clockwise on screen;
                    // each photo is turned by that angle plus 90, so the photo at the top stands
                    // upright. A single photo gets radius 0 and sits at the centre.
                    double a = 2 * Math.PI * i / n - Math.PI / 2;
                    float r = n == 1 ? 0 : Math.min(width, height) * 0.3f;
                    x = width / 2f + (float) Math.cos(a) * r;
                    y = height / 2f + (float) Math.sin(a) * r;
                    angle = (float) Math.toDegrees(a) + 90;
                    break;
                case 4:
                    x = width * (0.3f + 0.4f * t);
                    y = height / 2f;
                    angle = 40 * t - 20;
                    break;
                case 5:
                    x = width * (0.25f + 0.5f * random.nextFloat());
                    y = height * (0.25f + 0.5f * random.nextFloat());
                    angle = random.nextInt(31) - 15;
                    break;
            }
            Item item = photos.get(i);
            // The scale maps the bitmap's longer side to size, so photos of any resolution come
            // out the same size.
            item.place(size / Math.max(item.bitmap.getWidth(), item.bitmap.getHeight()), angle, x, y);
        }
    }

    /**
     * The border drawn around each photo; null for none.
     */
    public void setStickerBorderRes(StickerBorderRes res) {
        // The border is decoded on every call; a null res removes it.
        borderBitmap = res == null ? null : BitmapUtils.loadBitmap(getResources(), res.getBorderPath());
        invalidate();
    }

    public void setBorderItem(BorderItem borderItem) {
    }

    /**
     * Takes the layout's image and overlay for type 0 (1:1) or 1 (4:5); type 2 has no overlay. A
     * null res drops both.
     */
    public void setBackgroundRes(BackgroundRes res, int type) {
        // Both bitmaps are decoded on every call. The layout image is replaced even while a blur
        // bitmap is showing, and onDraw draws the blur bitmap in preference.
        layoutImage = res == null ? null : BitmapUtils.loadBitmap(getResources(), res.getImagePath(type));
        layoutOverlay = res == null || type == 2 ? null : BitmapUtils.loadBitmap(getResources(), res.getOverlayPath(type));
    }

    /**
     * Shows the layout as setBackgroundRes takes it, in place of a blurred background.
     */
    public void drawBackground(BackgroundRes res, int width, int height, int type) {
        setBackgroundRes(res, type);
        if (res != null) {
            blurBitmap = null;
        }
        invalidate();
    }

    /**
     * Shows the bitmap over the whole view, in place of the layout image.
     */
    public void setBlurBackground(Drawable drawable, Bitmap bitmap) {
        blurBitmap = bitmap;
        layoutImage = null;
        invalidate();
    }

    public void clearBackground() {
        blurBitmap = null;
        layoutImage = null;
        layoutOverlay = null;
        invalidate();
    }

    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        onDeleteItemListener = listener;
    }

    /**
     * The selected photo's bitmap, which setFilter then replaces; null when no photo is selected.
     */
    public Bitmap getBitmapFilter() {
        // Remembering the item, not just its bitmap, lets setFilter find it again even if the
        // selection changes between the two calls.
        filterItem = photos.contains(selected) ? selected : null;
        return filterItem == null ? null : filterItem.bitmap;
    }

    /**
     * Puts the filtered bitmap on the photo that getBitmapFilter gave, at the same place and size.
     */
    public void setFilter(Bitmap bitmap) {
        // Nothing happens if no photo was handed out, or if that photo has since been deleted or
        // replaced by resetItems.
        if (filterItem == null || !photos.contains(filterItem)) {
            return;
        }
        // This must run before the bitmap is swapped, because it reads the old size: a photo 2000
        // px wide that comes back filtered at 1000 px gets a prescale of 2, so it keeps its drawn
        // size.
        filterItem.matrix.preScale(filterItem.bitmap.getWidth() / (float) bitmap.getWidth(),
                filterItem.bitmap.getHeight() / (float) bitmap.getHeight());
        // Updating bitmapList as well lets a later resetItems rebuild the photo with its filtered
        // bitmap.
        int index = bitmapList.indexOf(filterItem.bitmap);
        if (index >= 0) {
            bitmapList.set(index, bitmap);
        }
        filterItem.bitmap = bitmap;
        invalidate();
    }

    /**
     * Adds the sticker in the middle, a quarter of the view's shorter side in size, and selects it.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Item item = new Item(bitmap);
        // A quarter of the view's shorter side divided by the sticker's longer side: a 1080x1920
        // view and a 540 px sticker give scale 0.5, so the sticker is drawn 270 px across.
        item.place(Math.min(getWidth(), getHeight()) / 4f / Math.max(bitmap.getWidth(), bitmap.getHeight()),
                0, getWidth() / 2f, getHeight() / 2f);
        stickers.add(item);
        selected = item;
        invalidate();
    }

    /**
     * A new width x height picture of the collage, without the selection.
     */
    public Bitmap getResultBitmap(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (getWidth() > 0 && getHeight() > 0) {
            // Scaling maps view coordinates, which every item matrix uses, onto the output size; a
            // view that has not been laid out draws unscaled.
            canvas.scale(width / (float) getWidth(), height / (float) getHeight());
        }
        drawingResult = true;
        draw(canvas);
        drawingResult = false;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFill(canvas, blurBitmap != null ? blurBitmap : layoutImage);
        for (Item item : photos) {
            canvas.save();
            canvas.concat(item.matrix);
            // The border is stretched over the photo plus a margin of 5 percent of its longer
            // side: a 1000x800 photo gets a border rect from -50,-50 to 1050,850 in bitmap
            // coordinates, so the border turns with the photo.
            if (borderBitmap != null) {
                float margin = Math.max(item.bitmap.getWidth(), item.bitmap.getHeight()) * 0.05f;
                canvas.drawBitmap(borderBitmap, null, new RectF(-margin, -margin,
                        item.bitmap.getWidth() + margin, item.bitmap.getHeight() + margin), bitmapPaint);
            }
            canvas.drawBitmap(item.bitmap, 0, 0, bitmapPaint);
            canvas.restore();
        }
        drawFill(canvas, layoutOverlay);
        for (Item item : stickers) {
            canvas.drawBitmap(item.bitmap, item.matrix, bitmapPaint);
        }
        if (selected != null && !drawingResult) {
            // The outline follows the transformed corners, so it rotates with the item; the delete
            // handle sits on corner 1, the bitmap's top right, however the item has been turned.
            float[] corners = selected.corners();
            Path outline = new Path();
            outline.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                outline.lineTo(corners[i], corners[i + 1]);
            }
            outline.close();
            canvas.drawPath(outline, selectionPaint);
            float x = corners[2], y = corners[3], d = handleRadius / 2;
            handlePaint.setColor(Color.rgb(229, 57, 53));
            canvas.drawCircle(x, y, handleRadius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            canvas.drawLine(x - d, y - d, x + d, y + d, handlePaint);
            canvas.drawLine(x - d, y + d, x + d, y - d, handlePaint);
        }
    }

    /**
     * Draws the bitmap scaled to cover the view, centred.
     */
    private void drawFill(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Cover scale that crops the bitmap's centre: a 400x400 bitmap in a 1000x500 view has
        // scale 2.5, so a 400x200 source rect starting at top 100 fills the view.
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        int w = Math.round(getWidth() / scale), h = Math.round(getHeight() / scale);
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h), new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (selected != null) {
                    float[] corners = selected.corners();
                    // The handle counts as hit within 1.5 times its radius, and it is tested
                    // before findItem, so a tap on the handle deletes instead of selecting
                    // whatever lies under it.
                    if (Math.hypot(lastX - corners[2], lastY - corners[3]) <= handleRadius * 1.5f) {
                        removeItem(selected);
                        return true;
                    }
                }
                selected = findItem(lastX, lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baselines for the two-finger gesture, so the first two-finger move does not
                // jump.
                lastDistance = distance(event);
                lastAngle = angle(event);
                lastX = (event.getX(0) + event.getX(1)) / 2;
                lastY = (event.getY(0) + event.getY(1)) / 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    float distance = distance(event), angle = angle(event);
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                    // The check skips scaling when the starting distance is zero. Scale and
                    // rotation pivot on the fingers' midpoint: fingers moving from 200 to 300 px
                    // apart scale the item by 1.5.
                    if (lastDistance > 0) {
                        selected.matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                    }
                    selected.matrix.postRotate(angle - lastAngle, x, y);
                    lastDistance = distance;
                    lastAngle = angle;
                    lastX = x;
                    lastY = y;
                } else {
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Resetting to the remaining finger's position avoids a jump on the next
                // one-finger move; with more than two fingers down, it takes pointer 0 or 1.
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
        }
        return true;
    }

    private Item findItem(float x, float y) {
        // Stickers are searched first and both lists from the end, matching the draw order so that
        // the topmost item wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i).contains(x, y)) {
                return photos.get(i);
            }
        }
        return null;
    }

    private void removeItem(Item item) {
        // remove returns false for a photo, which is then removed from both photo lists and
        // counted again.
        if (!stickers.remove(item)) {
            photos.remove(item);
            bitmapList.remove(item.bitmap);
            bitmapCount = bitmapList.size();
        }
        selected = null;
        invalidate();
        if (onDeleteItemListener != null) {
            onDeleteItemListener.onItemDeleted();
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * Called after an item was deleted.
     */
    public interface OnDeleteItemListener {
        void onItemDeleted();
    }

    /**
     * A photo or sticker: its bitmap and where the bitmap is drawn.
     */
    private static class Item {
        Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Item(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Scales the bitmap about its centre, turns it by the angle and puts its centre at x, y.
         */
        void place(float scale, float angle, float x, float y) {
            // Order matters: centring first makes the scale and rotation turn about the bitmap's
            // centre before it is moved to x, y.
            matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(angle);
            matrix.postTranslate(x, y);
        }

        /**
         * The view coordinates of the corners, clockwise from the top left: x0, y0, ... x3, y3.
         */
        float[] corners() {
            float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(points);
            return points;
        }

        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            float[] point = {x, y};
            // A matrix that cannot be inverted, for example one with scale 0, hits nothing.
            if (!matrix.invert(inverse)) {
                return false;
            }
            inverse.mapPoints(point);
            // The touch point is mapped back into bitmap space, so the test follows any rotation
            // exactly; points on the edges count as inside.
            return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
        }
    }
}
