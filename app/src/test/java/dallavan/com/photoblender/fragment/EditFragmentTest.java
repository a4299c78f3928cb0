/*
 * Drives the editor's edit tool through EditorHost on the 160 × 100 test photo, which has a blue
 * left half, a red right half and a green band along the top. It checks pixels after each step.
 * Every press goes through EditorHost.click, which waits out the editor's click guard, so the
 * steps run strictly one after another. While the tool is open the preview is read from img_edit;
 * after save the finished photo is read from the host's img_photo.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFragmentTest {

    /**
     * The edit tool's preview bitmap; it assumes img_edit holds a BitmapDrawable, and the test
     * fails with a cast error otherwise.
     */
    private static Bitmap shown(FunctionActivity function) {
        return ((BitmapDrawable) ((ImageView) function.findViewById(R.id.img_edit)).getDrawable()).getBitmap();
    }

    @Test
    public void rotationsFlipsAndASquareCropMakeTheNewPhoto() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Edit);
        // Turned right: the green band runs down the right side.
        EditorHost.click(function, R.id.btn_rotate_right);
        // A quarter turn swaps the sides, so the photo is now 100 wide; the 12-row band covers
        // columns 88 to 99, which includes x = 95.
        assertEquals(EditorHost.H, shown(function).getWidth());
        assertTrue(EditorHost.near(shown(function).getPixel(95, 80), Color.GREEN));
        // Mirrored left to right: the band on the left.
        EditorHost.click(function, R.id.btn_flip_left);
        assertTrue(EditorHost.near(shown(function).getPixel(5, 80), Color.GREEN));
        // Upside down: blue, once at the top, at the bottom.
        EditorHost.click(function, R.id.btn_flip_top);
        assertTrue(EditorHost.near(shown(function).getPixel(50, 150), Color.BLUE));
        // Turned left: the photo upside down and mirrored, 160 x 100.
        EditorHost.click(function, R.id.btn_rotate_left);
        // The four transforms add up to a half turn, so the width is 160 again, with red on the
        // left, blue on the right and the band at the bottom.
        assertEquals(EditorHost.W, shown(function).getWidth());
        EditorHost.click(function, R.id.btn_crop);
        // Position 2 of the ratio list is the square ratio this test relies on; the centre square
        // of 160 × 100 spans x 30 to 129.
        EditorHost.tap(function, R.id.recycler_ratio, 2);
        EditorHost.click(function, R.id.btn_crop_done);
        EditorHost.click(function, R.id.btn_edit_save);

        // The centre square, fitted to the screen's width (320 px): red on the left, blue on the
        // right, the band at the bottom.
        Bitmap photo = EditorHost.photo(function);
        assertEquals(photo.getWidth(), photo.getHeight());
        int side = photo.getWidth();
        assertTrue(EditorHost.near(photo.getPixel(side / 4, side / 2), Color.RED));
        assertTrue(EditorHost.near(photo.getPixel(side * 3 / 4, side / 2), Color.BLUE));
        // The band keeps 12 of the square's 100 rows, so three pixels above the bottom edge lie
        // well inside it at any fitted size.
        assertTrue(EditorHost.near(photo.getPixel(side / 4, side - 3), Color.GREEN));
    }

    @Test
    public void saveAfterTheSystemRecreatesTheScreenHandsTheTurnToTheEditor() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Edit);
        // The edit tool is already open when the activity is rebuilt, so the rotate and save
        // clicks go to the restored tool in the new instance.
        function = EditorHost.recreate(function);
        EditorHost.click(function, R.id.btn_rotate_right);
        EditorHost.click(function, R.id.btn_edit_save);

        // img_edit being gone means the tool closed on save; a width of 100 means the turn reached
        // the editor's photo.
        assertNull(function.findViewById(R.id.img_edit));
        assertEquals(EditorHost.H, EditorHost.photo(function).getWidth());
    }
}
