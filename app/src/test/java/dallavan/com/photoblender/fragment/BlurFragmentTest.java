/*
 * Robolectric tests with native graphics of the blur tool, reached through EditorHost in
 * FunctionActivity mode 3: they choose a mask, set intensity, move the mask, save, and read pixels
 * of the edited photo. By the assertions that photo is blue on the left and red on the right,
 * meeting near x 80, so a blurred pixel mixes both channels while a sharp one keeps one.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.TestScreens;
import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurFragmentTest {

    @Test
    public void squareMaskDraggedRightKeepsItsAreaSharpAndBlursTheRest() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Blur);
        // Position 1 of the blur list is the square mask checked below.
        EditorHost.tap(function, R.id.blur_recycler, 1);
        SeekBar intensity = function.findViewById(R.id.blur_intencity);
        // Dragging the thumb from the middle to the right end must reach the maximum, 100.
        EditorHost.drag(intensity, intensity.getWidth() / 2f, intensity.getHeight() / 2f, intensity.getWidth(), intensity.getHeight() / 2f);
        assertEquals(100, intensity.getProgress());
        // The preview shows the photo at twice its size; this moves the mask 20 photo px right.
        View mask = ((ViewGroup) function.findViewById(R.id.blur_container)).getChildAt(0);
        EditorHost.drag(mask, 160, 100, 200, 100);
        // The screen is drawn before the user saves: the mask view sizes its output from it.
        TestScreens.screenshot(function.getWindow().getDecorView(), "blur");
        EditorHost.click(function, R.id.btn_blur_save);

        Bitmap photo = EditorHost.photo(function);
        assertEquals(EditorHost.W, photo.getWidth());
        // Inside the square (x 59..141, y 9..91): sharp, up to its corners.
        assertTrue(EditorHost.near(photo.getPixel(78, 50), Color.BLUE));
        assertTrue(EditorHost.near(photo.getPixel(82, 50), Color.RED));
        assertTrue(EditorHost.near(photo.getPixel(135, 50), Color.RED));
        assertTrue(EditorHost.near(photo.getPixel(63, 14), Color.BLUE));
        // Outside: blurred across the blue and red halves.
        assertFalse(EditorHost.near(photo.getPixel(45, 50), Color.BLUE));
        // y 96 is 5 px below the square's bottom at 91, on a column that is blue inside.
        assertTrue(Color.red(photo.getPixel(78, 96)) > 40 && Color.blue(photo.getPixel(78, 96)) > 40);
    }

    @Test
    public void saveAfterTheSystemRecreatesTheScreenHandsTheBlurToTheEditor() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Blur);
        // recreate replaces the activity instance; the save in the new one must still apply the
        // blur and close the tool, leaving no blur_container.
        function = EditorHost.recreate(function);
        EditorHost.click(function, R.id.btn_blur_save);

        assertNull(function.findViewById(R.id.blur_container));
        // No mask was chosen here, so the pixel kept pure blue under the square mixes in red.
        int middle = EditorHost.photo(function).getPixel(78, 50);
        assertTrue(Color.red(middle) > 40 && Color.blue(middle) > 40);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void thePreviewFitsTheScreenOnADenseDisplay() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Blur);
        View container = function.findViewById(R.id.blur_container);
        View preview = ((ViewGroup) container).getChildAt(0);
        assertEquals(container.getWidth(), preview.getWidth());
        // Cross-multiplied to avoid division: EditorHost.W times the preview's height must equal
        // EditorHost.H times its width within EditorHost.W, so the height may be off by one pixel.
        assertEquals(EditorHost.W * preview.getHeight(), EditorHost.H * preview.getWidth(), EditorHost.W);
    }
}
