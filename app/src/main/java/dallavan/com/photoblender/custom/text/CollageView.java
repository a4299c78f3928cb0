/*
 * Keeps an ordered list of CollageItem objects drawn over a photo, with at most one current item
 * that gets a frame and a delete handle. Touch handling runs in stages. onDown picks the delete
 * handle, the topmost item under the finger, or nothing. startGesture records the fingers whenever
 * one goes down or up. ACTION_MOVE then applies only the change since the last event to the
 * current item's matrix. lastX, lastY, lastSpan and lastAngle are that shared gesture state, and
 * every selection change is reported through the touched item's own listener.
 */
package dallavan.com.photoblender.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The layer of stickers and texts over the photo. A tap selects an item, which then shows its
 * frame and a delete handle at its top-left corner; one finger drags it, two fingers scale and
 * rotate it, and a double tap on a text asks to edit it. Items report to their own listener.
 */
public class CollageView extends View {

    private final ArrayList<CollageItem> items = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp. The delete handle is hit within 1.5 times this, e.g. 36 px at density 2.
     */
    private final float handleRadius;
    private CollageItem currentItem;
    private boolean editing;
    private long lastDownTime;
    private float lastX, lastY, lastSpan, lastAngle;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
    }

    /**
     * Puts the item on top and makes it current, without a selection event: a sticker a third of
     * the view wide, a text at its own size, both in the middle of the view.
     */
    public void addItem(CollageItem item) {
        // This uses the laid-out size, so the view needs its width and height before items are
        // added. Example: a 900 px wide view and a 600 px sticker give 900 / 3 / 600 = 0.5, a 300
        // px wide sticker placed 300 px from the left.
        float scale = item.getType() == CollageItem.ItemType.STICKER
                ? getWidth() / 3f / item.getBitmap().getWidth() : 1f;
        item.getMatrix().setScale(scale, scale);
        item.getMatrix().postTranslate((getWidth() - item.getBitmap().getWidth() * scale) / 2f,
                (getHeight() - item.getBitmap().getHeight() * scale) / 2f);
        items.add(item);
        currentItem = item;
        invalidate();
        if (item.getListener() != null) {
            item.getListener().onItemDismissed(item);
        }
    }

    public CollageItem getCurrentItem() {
        return currentItem;
    }

    /**
     * All items, bottom first.
     */
    public ArrayList<CollageItem> getListItem() {
        // This is the live list, not a copy; changes to it show at the next draw.
        return items;
    }

    public void clearSelection() {
        currentItem = null;
        invalidate();
    }

    /**
     * Text edit mode: a tap on no item then ends it with onItemKeyboardDismiss.
     */
    public void startEditing() {
        editing = true;
    }

    public void stopEditing() {
        editing = false;
    }

    public void refreshItems() {
        invalidate();
    }

    /**
     * Under an exact size that size; otherwise the rect where a sibling ImageView shows its
     * picture fitted and centred (or nothing when there is none), so that (0, 0) is the photo's
     * top-left corner.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            Drawable photo = findPhoto();
            if (photo == null || photo.getIntrinsicWidth() <= 0 || photo.getIntrinsicHeight() <= 0) {
                width = 0;
                height = 0;
            } else {
                // Example: an offered 1000x800 with a 2000x1000 picture gives min(0.5, 0.8) = 0.5,
                // so the view is 1000x500.
                float scale = Math.min(width * 1f / photo.getIntrinsicWidth(), height * 1f / photo.getIntrinsicHeight());
                width = Math.round(photo.getIntrinsicWidth() * scale);
                height = Math.round(photo.getIntrinsicHeight() * scale);
            }
        }
        setMeasuredDimension(width, height);
    }

    private Drawable findPhoto() {
        if (!(getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                return ((ImageView) child).getDrawable();
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // List order is drawing order, so later items sit on top; onDown searches from the end to
        // match.
        for (CollageItem item : items) {
            // bitmapPaint is shared, so its alpha is set for every item; otherwise a faded sticker
            // would fade the items drawn after it.
            bitmapPaint.setAlpha(item instanceof StickerItem ? ((StickerItem) item).getOpacity() : 255);
            canvas.drawBitmap(item.getBitmap(), item.getMatrix(), bitmapPaint);
        }
        if (currentItem == null) {
            return;
        }
        float[] c = currentItem.getCorners();
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[4], c[5]);
        frame.lineTo(c[6], c[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        // A red disc with a white cross at the first corner, the bitmap's mapped top-left, so the
        // handle follows the item's rotation.
        handlePaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        float arm = handleRadius / 2;
        handlePaint.setColor(Color.WHITE);
        canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, handlePaint);
        canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, handlePaint);
    }

    /**
     * Touches that hit no item are not taken, so the views underneath get them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here for a miss means no later events of that gesture reach this
                // view.
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Restart the gesture from the fingers that stay down.
                int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                startGesture(event, skip);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) {
                    return false;
                }
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event);
                    // lastSpan is 0 when startGesture saw only one finger, and dividing by it
                    // would scale by infinity.
                    if (lastSpan > 0) {
                        currentItem.scale(span / lastSpan);
                    }
                    // When the finger line crosses the ±180 seam of atan2, the delta jumps by
                    // about 360, a full turn that leaves the item looking the same.
                    currentItem.rotate(angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // One finger moves the item by its step since the last event. After a finger
                    // lifts, startGesture has already set lastX and lastY to the finger that
                    // stays, so the item does not jump.
                    currentItem.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;
        CollageItem previous = currentItem;
        if (previous != null) {
            float[] corners = previous.getCorners();
            // The handle is checked before hit testing, so it works even where it sticks out past
            // the item's bitmap.
            if (Math.hypot(x - corners[0], y - corners[1]) <= handleRadius * 1.5f) {
                items.remove(previous);
                currentItem = null;
                invalidate();
                if (previous.getListener() != null) {
                    previous.getListener().onItemUnselected(previous);
                    // After deletion the listener hears onItemUnselected and then onItemRemoved,
                    // with the item already out of the list.
                    previous.getListener().onItemRemoved(previous);
                }
                return true;
            }
        }
        CollageItem hit = null;
        // Searching from the end finds the topmost item under the finger when items overlap.
        for (int i = items.size() - 1; i >= 0 && hit == null; i--) {
            if (items.get(i).contains(x, y)) {
                hit = items.get(i);
            }
        }
        if (hit == null) {
            if (previous != null) {
                if (editing && previous.getListener() != null) {
                    previous.getListener().onItemKeyboardDismiss(previous);
                }
                clearSelection();
                if (previous.getListener() != null) {
                    previous.getListener().onItemUnselected(previous);
                }
            }
            return false;
        }
        // A double tap is two hits on the same item within the platform's double-tap timeout. The
        // first of the two taps may be the one that made the item current.
        boolean doubleTap = hit == previous && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout();
        lastDownTime = event.getEventTime();
        currentItem = hit;
        invalidate();
        if (hit.getListener() != null) {
            hit.getListener().onItemSelected(hit, hit == previous);
            if (doubleTap && hit instanceof TextItem) {
                hit.getListener().onItemEdit(hit);
            }
        }
        return true;
    }

    private void startGesture(MotionEvent event, int skip) {
        float[] points = new float[4];
        int n = 0;
        // Up to two fingers other than skip are recorded; with three down and index 0 lifting,
        // indices 1 and 2 are used.
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i != skip) {
                points[2 * n] = event.getX(i);
                points[2 * n + 1] = event.getY(i);
                n++;
            }
        }
        lastX = points[0];
        lastY = points[1];
        lastSpan = n == 2 ? (float) Math.hypot(points[2] - points[0], points[3] - points[1]) : 0;
        lastAngle = n == 2 ? (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0])) : 0;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
