/*
 * Works the text and sticker layer (CollageView collageview_photo) in mode 3. Typing adds or
 * replaces a TextItem, and the item's bottom menu styles it. A double tap reopens the input, item
 * menus close for other tools, and save draws the items where they were placed on the photo. The
 * tests read the layer's items and the fragment in container_menu_bottom, and drive the layer with
 * raw single-pointer touch events.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.common.ResourceLoader;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.TextItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTextFragmentTest {

    private FunctionActivity function;
    private CollageView layer;

    @Before
    public void setUp() throws Exception {
        ResourceLoader.load();
        function = EditorHost.open(3);
        layer = function.findViewById(R.id.collageview_photo);
    }

    /**
     * Fills the input, confirms it, and returns the layer's current item, which must then be a
     * TextItem or the cast fails.
     */
    private TextItem type(String text) throws Exception {
        ((EditText) function.findViewById(R.id.txt_input)).setText(text);
        EditorHost.click(function, R.id.btn_save_input);
        return (TextItem) layer.getCurrentItem();
    }

    /**
     * Down time and event time are the same, and idling after each event lets the layer's reaction
     * settle before the next one.
     */
    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment in the bottom menu container, or null once no item menu is shown.
     */
    private Object menu() {
        return function.getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    }

    @Test
    public void typedTextIsStyledInItsMenuAndReplacedAfterADoubleTap() throws Exception {
        EditorHost.click(function, R.id.btn_text);
        TextItem text = type("Hi");
        // New text starts blue, 0xFF2196F3.
        assertEquals(0xFF2196F3, text.getPaintSettings().getColor());
        assertEquals(View.VISIBLE, function.findViewById(R.id.text_font_panel).getVisibility());

        int width = text.getBitmap().getWidth();
        ((ViewGroup) function.findViewById(R.id.text_font_list)).getChildAt(2).performClick();
        assertEquals(Typeface.MONOSPACE, text.getPaintSettings().getTypeface());
        // The monospace face draws "Hi" wider, so the item's bitmap is rebuilt at the new width.
        assertTrue(text.getBitmap().getWidth() > width);
        EditorHost.click(function, R.id.btn_text_color);
        EditorHost.tap(function, R.id.recycle_view, 2);
        assertEquals(0xFFF44336, text.getPaintSettings().getColor());
        EditorHost.tap(function, R.id.recycle_view_pattenr, 0);
        assertNotNull(text.getPaintSettings().getShader());
        EditorHost.click(function, R.id.btn_text_size);
        ((SeekBar) function.findViewById(R.id.sb_size_text)).setProgress(26);
        ((SeekBar) function.findViewById(R.id.sb_padding_text)).setProgress(10);
        // Size progress 26 gives a text size of 40, while padding progress 10 gives a padding of
        // 10.
        assertEquals(40, text.getTextSize(), 0.01f);
        assertEquals(10, text.getPadding(), 0.01f);
        EditorHost.click(function, R.id.btn_text_close);
        assertNull(menu());
        // Closing the menu also leaves the layer with no selected item.
        assertNull(layer.getCurrentItem());

        // Down, up, down at the centre, where the text sits, make a double tap; the second down
        // reopens the input already holding the old text.
        touch(MotionEvent.ACTION_DOWN, layer.getWidth() / 2f, layer.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, layer.getWidth() / 2f, layer.getHeight() / 2f);
        touch(MotionEvent.ACTION_DOWN, layer.getWidth() / 2f, layer.getHeight() / 2f);
        assertEquals("Hi", ((EditText) function.findViewById(R.id.txt_input)).getText().toString());
        assertEquals("Yo", type("Yo").getText());
        // A single item means the typed text replaced "Hi" instead of adding a second item.
        assertEquals(1, layer.getListItem().size());
        // The text menu the first tap opened was closed for the editing.
        assertNull(menu());
    }

    @Test
    public void anItemsMenuClosesForTheStickerPickerAndForAnItemOfTheOtherKind() throws Exception {
        EditorHost.click(function, R.id.btn_text);
        type("Hi");
        EditorHost.click(function, R.id.btn_sticker);
        EditorHost.tap(function, R.id.sticker_rview, 0);
        EditorHost.tap(function, R.id.rv_sticker_child, 1);
        // Opening the sticker picker closed the text menu.
        assertNull(menu());

        EditorHost.click(function, R.id.btn_text);
        type("Yo");
        // The sticker tapped near its lower right corner, clear of the text over its middle.
        float[] corners = layer.getListItem().get(1).getCorners();
        touch(MotionEvent.ACTION_DOWN, corners[4] - 5, corners[5] - 5);
        touch(MotionEvent.ACTION_UP, corners[4] - 5, corners[5] - 5);
        // The sticker's menu closes for the picker too.
        EditorHost.click(function, R.id.btn_sticker);
        EditorHost.click(function, R.id.btn_done);
        // Pressing done on the picker leaves no menu open.
        assertNull(menu());
    }

    @Test
    public void saveDrawsTheStickerAndTheTextWhereTheyWerePlaced() throws Exception {
        EditorHost.click(function, R.id.btn_text);
        type("Hi");
        EditorHost.click(function, R.id.btn_text_close);
        // The text dragged from the middle to (40, 30) on the layer: (20, 15) on the photo.
        float x = layer.getWidth() / 2f, y = layer.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A single move jumps the text straight to (40, 30); the layer is drawn at twice the
        // photo's scale, so this maps to (20, 15).
        touch(MotionEvent.ACTION_MOVE, 40, 30);
        touch(MotionEvent.ACTION_UP, 40, 30);
        EditorHost.click(function, R.id.btn_text_close);
        EditorHost.click(function, R.id.btn_sticker);
        EditorHost.tap(function, R.id.sticker_rview, 0);
        EditorHost.tap(function, R.id.rv_sticker_child, 1);
        EditorHost.click(function, R.id.btn_library_save);
        Bitmap saved = TestMedia.savedImage(function);
        assertEquals(EditorHost.W, saved.getWidth());
        // The sticker lands in the middle of the photo, so (80, 50) shows its colour, with 24 of
        // slack for scaling.
        assertTrue(EditorHost.near(saved.getPixel(80, 50), 0xFFE52D2D, 24));
        boolean textFound = false;
        // Anti-aliased text may not hit the exact blue, so a 30 × 15 window around (20, 15) is
        // searched for any pixel within 40 of it.
        for (int px = 5; px < 35; px++) {
            for (int py = 8; py < 23; py++) {
                textFound |= EditorHost.near(saved.getPixel(px, py), 0xFF2196F3, 40);
            }
        }
        assertTrue(textFound);
        // The lower right corner is clear of both items and keeps the photo's red.
        assertTrue(EditorHost.near(saved.getPixel(150, 90), Color.RED, 24));
    }
}
