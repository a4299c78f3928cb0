/*
 * Robolectric tests with native graphics that drive the item layer by calling onTouchEvent with
 * hand-made events and reading item corners, which getCorners gives as four x,y pairs clockwise
 * from the top-left. One listener appends a word per callback to events, so a single string
 * comparison checks which callbacks ran and in what order; layer gives a bare view an exact size
 * and a layout pass so new items have a size to be placed against.
 */
package dallavan.com.photoblender.custom.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker and text layer's rules: placement, hit-testing, gestures, the delete handle, the
 * double tap on a text and the tap on no item, and its size over the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {

    private final List<String> events = new ArrayList<>();
    private final CollageItem.CollageItemListener listener = new CollageItem.CollageItemListener() {
        public void onItemSelected(CollageItem item, boolean wasCurrent) { events.add("selected " + wasCurrent); }
        public void onItemUnselected(CollageItem item) { events.add("unselected"); }
        public void onItemKeyboardDismiss(CollageItem item) { events.add("keyboard"); }
        public void onItemEdit(CollageItem item) { events.add("edit"); }
        public void onItemRemoved(CollageItem item) { events.add("removed"); }
        public void onItemDismissed(CollageItem item) { events.add("added"); }
    };

    private CollageView layer(int width, int height) {
        CollageView view = new CollageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Every event has down time 0 and no meta state; only the event time varies, which spaces the
     * taps: the text test's downs come 200 ms apart, and the delete tap 3800 ms after the drag's
     * up.
     */
    private boolean touch(CollageView view, long time, int action, float x, float y) {
        return view.onTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void stickerIsPlacedDraggedAndDeleted() {
        CollageView view = layer(300, 300);
        StickerItem sticker = new StickerItem(view);
        sticker.setListener(listener);
        sticker.setBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // A 64 px bitmap is drawn 100 px wide, a third of 300, and centred, so the square spans
        // 100 to 200 on both axes.
        view.addItem(sticker);
        // A third of the view wide, in the middle.
        assertArrayEquals(new float[]{100, 100, 200, 100, 200, 200, 100, 200}, sticker.getCorners(), 0.01f);

        touch(view, 1000, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, 1100, MotionEvent.ACTION_MOVE, 160, 170);
        touch(view, 1200, MotionEvent.ACTION_UP, 160, 170);
        // Only the top edge is compared: (100,100) and (200,100) each moved by the drag's
        // (+10,+20).
        assertArrayEquals(new float[]{110, 120, 210, 120}, Arrays.copyOf(sticker.getCorners(), 4), 0.01f);

        // Trace for the next check: top-left (110,120) is (-50,-50) from the centre; scaling
        // doubles it to (-100,-100), and a 90-degree turn in screen coordinates maps (dx,dy) to
        // (-dy,dx), giving (100,-100), so (260,70).
        sticker.scale(2);
        sticker.rotate(90);
        // Both about the centre (160, 170): the top-left corner is now at the top-right.
        assertArrayEquals(new float[]{260, 70}, Arrays.copyOf(sticker.getCorners(), 2), 0.01f);

        // The delete handle sits on that corner.
        touch(view, 5000, MotionEvent.ACTION_DOWN, 262, 72);
        // A lone down within 2 px of that corner deletes at once, with no up; the layer keeps no
        // item and no current one.
        assertEquals(0, view.getListItem().size());
        assertNull(view.getCurrentItem());
        // In order: one entry for the add, a selection with wasCurrent true, then unselected and
        // removed from the delete.
        assertEquals("[added, selected true, unselected, removed]", events.toString());
        assertFalse(touch(view, 6000, MotionEvent.ACTION_DOWN, 160, 170));
    }

    @Test
    public void textKeepsItsCentreAndIsEditedByADoubleTap() {
        CollageView view = layer(300, 300);
        TextItem text = new TextItem(view);
        text.setText("Hello");
        text.setListener(listener);
        view.addItem(text);
        // Dropping the selection here makes the first tap below report wasCurrent false.
        view.clearSelection();
        // Size and padding reshape the text after placement; the checks show it grows about its
        // centre (150,150), within half a pixel.
        text.setTextSize(50);
        text.setPadding(10);
        float[] corners = text.getCorners();
        assertEquals(150, (corners[0] + corners[4]) / 2, 0.5f);
        assertEquals(150, (corners[1] + corners[5]) / 2, 0.5f);

        touch(view, 1000, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, 1050, MotionEvent.ACTION_UP, 150, 150);
        touch(view, 1200, MotionEvent.ACTION_DOWN, 150, 150);
        // The listener's edit callback only logs, so editing is started here by hand.
        view.startEditing();
        // A tap on no item ends the editing, then drops the selection, and is left to the views below.
        assertFalse(touch(view, 3000, MotionEvent.ACTION_DOWN, 5, 5));
        assertEquals("[added, selected false, selected true, edit, keyboard, unselected]", events.toString());
    }

    @Test
    public void wrappedLayerCoversThePhotoFittedInItsFrame() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. In the 400 square frame the ImageView's
        // default fit-centre scales the 200 by 100 photo by 2 to 400 by 200 and centres it with
        // (400 - 200) / 2 = 100 px above, which the wrapped layer must match.
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        ImageView photo = new ImageView(frame.getContext());
        photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        frame.addView(photo, new FrameLayout.LayoutParams(-1, -1));
        CollageView view = new CollageView(frame.getContext());
        frame.addView(view, new FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 400, 400);
        assertEquals(400, view.getWidth());
        assertEquals(200, view.getHeight());
        assertEquals(100, view.getTop());
    }
}
