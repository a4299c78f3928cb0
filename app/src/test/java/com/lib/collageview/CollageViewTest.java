/*
 * Tests CollageView on its own. Templates built from square SVG columns set the photo slots, and
 * touch events sent to onTouchEvent are checked against swaps and listener calls, which setUp
 * records as strings in events. The view is laid out 1000x500 before each test, so slot bounds are
 * in those pixels.
 */
package com.lib.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.listener.CollageListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {

    private CollageView view;
    private final List<String> events = new ArrayList<>();

    private static SVGItem grid(int columns) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            // Column i is the square from x = i * 100 to (i + 1) * 100, 100 high; grid(2) gives
            // "M0 0 H100 V100 H0 Z" and "M100 0 H200 V100 H100 Z".
            paths.add("M" + i * 100 + " 0 H" + (i + 1) * 100 + " V100 H" + i * 100 + " Z");
        }
        // The template is as wide as its columns, so grid(2) is 200x100 and is stretched five
        // times to fill the 1000x500 view.
        return new SVGItem(columns * 100, 100, paths);
    }

    private static Bitmap photo() {
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    @Before
    public void setUp() {
        view = new CollageView(RuntimeEnvironment.getApplication(), null);
        view.setCollageListener(new CollageListener() {
            public void onFocusedView(int type) { events.add("focus " + type); }
            public void onOpenPhotoEditor(int slot) { events.add("editor " + slot); }
            public void onPhotoViewEditor() { events.add("photoViewEditor"); }
            public void onInputTextSticker(int sticker) { }
            public void swapPhotos(int first, int second) { events.add("swap " + first + " " + second); }
            public void onOutOfMemory(int slot) { }
            public void onSaveImage(String uri) { }
            public void onSaveFailed() { }
        });
        // layout sets the size the templates are scaled to.
        view.layout(0, 0, 1000, 500);
    }

    @Test
    public void slotsFollowTheTemplateTheMarginAndTheViewSize() {
        view.setLayoutStyle(grid(2));
        assertBounds(view.getPhotoViewList().get(0).getBounds(), 0, 0, 500, 500);
        assertBounds(view.getPhotoViewList().get(1).getBounds(), 500, 0, 1000, 500);

        // Slider at its end (the value arrives inverted): the largest gap, 6 % of the shorter side.
        view.setFrameBorder(0, 0, 50);
        // With 500 as the shorter side the gap is 30: all of it at the outer edges, and half of
        // it, 15, on each side of the inner edge, so slot 0 ends at 485 and slot 1 starts at 515.
        assertBounds(view.getPhotoViewList().get(0).getBounds(), 30, 30, 485, 470);
        assertBounds(view.getPhotoViewList().get(1).getBounds(), 515, 30, 970, 470);

        // Another ratio stretches the shapes with the view.
        view.layout(0, 0, 500, 500);
        // At 500x500 the second column starts at 250 + 15 = 265 and ends at 500 - 30 = 470.
        assertBounds(view.getPhotoViewList().get(1).getBounds(), 265, 30, 470, 470);
    }

    @Test
    public void dragOntoAnotherSlotSwapsThePhotos() {
        view.setLayoutStyle(grid(2));
        Bitmap a = photo(), b = photo();
        view.getPhotoViewList().get(0).setBitmap(a);
        view.getPhotoViewList().get(1).setBitmap(b);

        // Starts in the middle of slot 0 and ends in the middle of slot 1 after crossing their
        // shared edge.
        touch(MotionEvent.ACTION_DOWN, 250, 250);
        touch(MotionEvent.ACTION_MOVE, 500, 250);
        touch(MotionEvent.ACTION_MOVE, 750, 250);
        touch(MotionEvent.ACTION_UP, 750, 250);

        assertSame(b, view.getPhotoViewList().get(0).getBitmap());
        assertSame(a, view.getPhotoViewList().get(1).getBitmap());
        // The swap is reported first, then photoViewEditor.
        assertEquals(Arrays.asList("swap 0 1", "photoViewEditor"), events);
    }

    @Test
    public void tapsReportFilledAndEmptySlots() {
        view.setLayoutStyle(grid(2));
        view.getPhotoViewList().get(1).setBitmap(photo());

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        touch(MotionEvent.ACTION_DOWN, 900, 100);
        touch(MotionEvent.ACTION_UP, 900, 100);

        // The empty slot 0 and the filled slot 1 report different focus types, and only the filled
        // one opens the editor for its slot.
        assertEquals(Arrays.asList("focus 306", "focus 290", "editor 1"), events);
        // The last slot tapped becomes the current one.
        assertEquals(1, view.getPhotoViewList().getCurrentIndex());
    }

    @Test
    public void anotherTemplateKeepsThePhotosInSlotOrder() {
        view.setLayoutStyle(grid(4));
        Bitmap a = photo(), b = photo(), c = photo();
        view.getPhotoViewList().get(0).setBitmap(a);
        view.getPhotoViewList().get(2).setBitmap(b);
        // Slot 1 stays empty.
        view.getPhotoViewList().get(3).setBitmap(c);

        // Fewer slots: the empty slot goes first, then the last photo is parked.
        view.setChangedLayout(grid(2));
        assertEquals(2, view.getPhotoViewList().size());
        assertSame(a, view.getPhotoViewList().get(0).getBitmap());
        assertSame(b, view.getPhotoViewList().get(1).getBitmap());

        // More slots: the parked photo comes back, then empty slots.
        view.setChangedLayout(grid(4));
        assertSame(c, view.getPhotoViewList().get(2).getBitmap());
        assertNull(view.getPhotoViewList().get(3).getBitmap());
        // Back at four columns with no margin, slot 3 is the last quarter, from 750 to 1000.
        assertBounds(view.getPhotoViewList().get(3).getBounds(), 750, 0, 1000, 500);
    }

    private static void assertBounds(RectF actual, float left, float top, float right, float bottom) {
        assertEquals(left, actual.left, 0.01);
        assertEquals(top, actual.top, 0.01);
        assertEquals(right, actual.right, 0.01);
        assertEquals(bottom, actual.bottom, 0.01);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, so no parent dispatch is involved.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
