/*
 * Builds a FreeView at 400 x 400 with two solid photos and checks its output by sampling pixels of
 * getResultBitmap. Synthetic MotionEvents play the part of fingers. Every pixel read renders
 * afresh, so it reflects the view's state at that moment. The selection, read through
 * getBitmapFilter, links touch handling to the filter swap.
 */
package dallavan.com.lib_scrapbook.customview.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import dallavan.com.lib_scrapbook.customview.border.BorderLoader;
import dallavan.com.photoblender.common.ResourceLoader;

/**
 * FreeView's rules on a 400 x 400 canvas with a red and a blue 100 x 100 photo: arrangements,
 * touch (select, drag, pinch, delete), drawing order and the filter swap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeViewTest {

    private FreeView view;
    private Bitmap red;
    private Bitmap blue;
    private int deleted;

    @Before
    public void setUp() throws Exception {
        ResourceLoader.load();
        view = new FreeView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setBackgroundColor(Color.WHITE);
        red = solid(Color.RED, 100, 100);
        blue = solid(Color.BLUE, 100, 100);
        // The list must be set before resetItems builds the items, and layoutItems then places
        // them on the 400 x 400 canvas. The tests repeat resetItems and layoutItems after changing
        // the compose index.
        view.setBitmapList(Arrays.asList(red, blue));
        view.setOnDeleteItemListener(() -> deleted++);
        view.resetItems();
        view.layoutItems(400, 400);
    }

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private int pixel(int x, int y) {
        // Renders a new bitmap of the whole composition on every call, so reading two pixels costs
        // two renders.
        return view.getResultBitmap(400, 400).getPixel(x, y);
    }

    private void touch(int action, float... xy) {
        // Each coordinate pair becomes a pointer with ids 0, 1 and so on; a single pair makes a
        // one-finger event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal. The arguments after the coordinates are meta state,
        // button state, x and y precision of 1, device id, edge flags, source and flags.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void composeIndexPlacesThePhotos() {
        // Grid: two 160 px photos side by side.
        assertEquals(Color.RED, pixel(100, 200));
        assertEquals(Color.BLUE, pixel(300, 200));
        // The two 160 px photos span 20..180 and 220..380, so the column at x = 200 shows
        // background.
        assertEquals(Color.WHITE, pixel(200, 200));
        // Ring: one above the centre, one below.
        view.setComposeIndex(3);
        view.resetItems();
        view.layoutItems(400, 400);
        assertEquals(Color.RED, pixel(200, 80));
        assertEquals(Color.BLUE, pixel(200, 320));
        assertEquals(Color.WHITE, pixel(100, 200));
    }

    @Test
    public void touchSelectsMovesScalesAndDeletes() {
        tap(100, 200);
        assertSame(red, view.getBitmapFilter());
        tap(200, 380);
        // (200,380) hits no photo, so this tap clears the selection.
        assertNull(view.getBitmapFilter());
        // Drag the red photo 50 px right and down.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        // The red photo was centred at (100,200), spanning 20..180 by 120..280; after the drag it
        // spans 70..230 by 170..330.
        assertEquals(Color.WHITE, pixel(40, 150));
        assertEquals(Color.RED, pixel(80, 320));
        // Two fingers 40 px apart, then 80: the photo doubles about their middle, (150, 250).
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 250, 170, 250);
        touch(MotionEvent.ACTION_MOVE, 110, 250, 190, 250);
        // Doubling about (150,250) makes the red square 320 px wide, spanning -10..310 in x, so
        // (10,250) is now red.
        assertEquals(Color.RED, pixel(10, 250));
        // The delete handle sits on the selected photo's top right corner.
        tap(300, 200);
        // The enlarged red photo also covers (300,200), yet the tap selects blue.
        assertSame(blue, view.getBitmapFilter());
        // Blue spans 220..380 by 120..280, so its top right corner, where the delete handle sits,
        // is (380,120).
        tap(380, 120);
        assertEquals(1, deleted);
        assertEquals(1, view.getStickerFreeCount());
        assertEquals(1, view.getCountBitmapFromList());
        assertNull(view.getBitmapFilter());
    }

    @Test
    public void layersAndFilter() {
        view.drawBackground(new BackgroundLoader(null, 9).getResList().get(0), 400, 400, 0);
        view.setStickerBorderRes((StickerBorderRes) new BorderLoader(null, 9).getRes(0));
        int background = pixel(10, 10);
        // The border around the red photo, which spans 20..180.
        assertEquals(Color.rgb(229, 57, 53), pixel(16, 200));
        // The layout's overlay band (the bottom eighth) lies over a photo dragged into it.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 330);
        // Dragging 130 px down moves red to 250..410 in y. (100,300) is above the overlay band,
        // which starts at y = 350.
        assertEquals(Color.RED, pixel(100, 300));
        int overlay = pixel(100, 390);
        // The band gives the same pixel over the photo and over empty background, so it covers
        // whatever lies beneath.
        assertEquals(overlay, pixel(300, 390));
        // The filter result takes the selected photo's place and size.
        assertSame(red, view.getBitmapFilter());
        view.setFilter(solid(Color.YELLOW, 50, 50));
        // The 50 x 50 bitmap is drawn at red's 160 px size, filling 20..180 by 250..410, which
        // includes (170,340).
        assertEquals(Color.YELLOW, pixel(170, 340));
        // A sticker goes over the overlay; the saved picture has no selection handle.
        view.addSticker(solid(Color.GREEN, 40, 40));
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 380);
        // The drag moves the sticker 180 px down, and it still shows inside the overlay band.
        assertEquals(Color.GREEN, pixel(200, 390));
        // (253,327) lies beside the selected sticker, outside every photo and the band. Matching
        // the plain background means no selection handle is drawn there in the result.
        assertEquals(background, pixel(253, 327));
        // Each call builds a distinct bitmap.
        assertNotSame(view.getResultBitmap(400, 400), view.getResultBitmap(400, 400));
    }
}
