/*
 * Drives the sticker flow end to end under Robolectric. A sticker is picked through the two picker
 * lists, edited through the editor strip and the opacity bar, then deleted through its corner
 * handle. Each test starts from ResourceLoader.load and a FunctionActivity opened by
 * EditorHost.open(3), and looks up the CollageView that holds the placed stickers. Touches go
 * straight to that view, and the bottom menu container shows which menu, if any, is open. The
 * tests also cover the eighteen-sticker cap and a picker that outlives recreation of its activity.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.common.ResourceLoader;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.sticker.StickerEditorFragment;

/**
 * Native graphics give the sticker bitmaps and their corners real geometry, so the width and angle
 * checks compare real numbers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerFragmentTest {

    /**
     * Both fields are replaced in the recreation test, so the helpers always read the current
     * activity and view.
     */
    private FunctionActivity function;
    private CollageView layer;

    @Before
    public void setUp() throws Exception {
        // The home screen's preload of the stickers.
        ResourceLoader.load();
        function = EditorHost.open(3);
        layer = function.findViewById(R.id.collageview_photo);
    }

    /**
     * Gives the event the same down and event time, then runs the main looper so that any fragment
     * change the touch posts is done before the caller asserts.
     */
    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the picker, taps the first category and then the second sticker in it; the tests
     * expect this to place exactly one sticker and close the picker.
     */
    private void pickSticker() throws Exception {
        EditorHost.click(function, R.id.btn_sticker);
        EditorHost.tap(function, R.id.sticker_rview, 0);
        EditorHost.tap(function, R.id.rv_sticker_child, 1);
    }

    /**
     * Returns whatever fragment sits in the bottom menu container, so null means no menu is open.
     */
    private Object menu() {
        return function.getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    }

    @Test
    public void aPickedStickerIsMovedTurnedScaledFadedAndDeleted() throws Exception {
        pickSticker();
        // The picker closes; the sticker sits in the middle, a third of the photo wide.
        assertNull(menu());
        StickerItem sticker = (StickerItem) layer.getListItem().get(0);
        float[] corners = sticker.getCorners();
        // Measures the span between the first two corners, within 1 px: on a 900 px wide view that
        // is 300 px.
        assertEquals(layer.getWidth() / 3f, corners[2] - corners[0], 1);

        // A tap in the middle hits the centred sticker, which selects it and opens its editor
        // menu.
        touch(MotionEvent.ACTION_DOWN, layer.getWidth() / 2f, layer.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, layer.getWidth() / 2f, layer.getHeight() / 2f);
        assertTrue(menu() instanceof StickerEditorFragment);
        // The tool strip: 3 moves it 5 px right, 6 scales it by 1.05, 1 turns it 2 degrees.
        EditorHost.tap(function, R.id.editer_rview, 3);
        // Only the first corner's x is checked, because a pure move shifts every corner by the
        // same 5 px.
        assertEquals(corners[0] + 5, sticker.getCorners()[0], 0.01f);
        EditorHost.tap(function, R.id.editer_rview, 6);
        float[] scaled = sticker.getCorners();
        // The width is taken after the move, which leaves it unchanged, so a 300 px sticker
        // becomes 315 px.
        assertEquals((corners[2] - corners[0]) * 1.05f, scaled[2] - scaled[0], 0.01f);
        EditorHost.tap(function, R.id.editer_rview, 1);
        float[] turned = sticker.getCorners();
        // The angle of the edge from the first corner to the second: atan2 of its rise over its
        // run gives 2 degrees once the sticker is turned.
        assertEquals(2, Math.toDegrees(Math.atan2(turned[3] - turned[1], turned[2] - turned[0])), 0.01);
        SeekBar opacity = function.findViewById(R.id.sticker_opacity_seekbar);
        // Drags the thumb from near the right end to the middle to lower the progress. The
        // sticker's opacity then equals the progress plus 20, so progress 100 gives opacity 120.
        EditorHost.drag(opacity, opacity.getWidth() - 2, opacity.getHeight() / 2f, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        assertTrue(opacity.getProgress() < 200);
        assertEquals(opacity.getProgress() + 20, sticker.getOpacity());
        // Done closes the menu and also clears the selection, so the sticker has to be tapped
        // again before its handle works.
        EditorHost.click(function, R.id.btn_done);
        assertNull(menu());
        assertNull(layer.getCurrentItem());

        // Selected again, its delete handle at the first corner removes it.
        touch(MotionEvent.ACTION_DOWN, layer.getWidth() / 2f, layer.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, layer.getWidth() / 2f, layer.getHeight() / 2f);
        // A down event on the first corner alone deletes the sticker; no up event follows.
        touch(MotionEvent.ACTION_DOWN, sticker.getCorners()[0], sticker.getCorners()[1]);
        assertEquals(0, layer.getListItem().size());
        assertNull(menu());
    }

    @Test
    public void atMostEighteenStickersAreOnThePhotoAtOnce() throws Exception {
        pickSticker();
        PhotoEditFragment editor = (PhotoEditFragment) function.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // pickSticker has already placed one sticker, so these eighteen calls make nineteen
        // attempts, and the last one is refused with a toast.
        for (int i = 0; i < 18; i++) {
            editor.onStickerPicked("resources/sticker1/sticker_1.png");
        }
        assertEquals(18, layer.getListItem().size());
        assertEquals("18 sticker max", ShadowToast.getTextOfLatestToast());

        // A deleted sticker frees its place.
        StickerItem last = (StickerItem) layer.getListItem().get(17);
        // Corners 0-1 and 4-5 are opposite ends of a diagonal, so their midpoint is the centre of
        // the last sticker, where the tap selects it.
        float[] centre = {(last.getCorners()[0] + last.getCorners()[4]) / 2, (last.getCorners()[1] + last.getCorners()[5]) / 2};
        touch(MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(MotionEvent.ACTION_UP, centre[0], centre[1]);
        touch(MotionEvent.ACTION_DOWN, last.getCorners()[0], last.getCorners()[1]);
        assertEquals(17, layer.getListItem().size());
        // With seventeen left, one more pick is accepted.
        editor.onStickerPicked("resources/sticker1/sticker_1.png");
        assertEquals(18, layer.getListItem().size());
    }

    @Test
    public void thePickerRecreatedByTheSystemStillAddsTheSticker() throws Exception {
        EditorHost.click(function, R.id.btn_sticker);
        // Recreation destroys the old activity and its views, so the collage view is looked up
        // again before the picker taps reach the restored picker.
        function = EditorHost.recreate(function);
        layer = function.findViewById(R.id.collageview_photo);
        EditorHost.tap(function, R.id.sticker_rview, 0);
        EditorHost.tap(function, R.id.rv_sticker_child, 1);
        assertEquals(1, layer.getListItem().size());
        assertNull(menu());
    }
}
