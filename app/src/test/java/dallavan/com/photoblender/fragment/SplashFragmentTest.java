/*
 * Tests the Splash tool of mode 8, which keeps part of the photo in colour and greys the rest. One
 * test picks shape 1, uses its mode button to grey the shape's inside, and saves. The other
 * recreates the activity while the tool is open, then saves the default state into the editor.
 * isGray demands three exactly equal channels, so a partly grey pixel fails it.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashFragmentTest {

    /**
     * Red, green and blue must be exactly equal, with no tolerance.
     */
    private static boolean isGray(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void squareShapeInGreyModeTurnsItsInsideGreyAndKeepsTheColourOutside() throws Exception {
        FunctionActivity function = EditorHost.open(8);
        EditorHost.click(function, R.id.btn_Slash);
        EditorHost.tap(function, R.id.splash_rview, 1);
        RecyclerView shapes = function.findViewById(R.id.splash_rview);
        // The mode button sits inside shape 1's own list item, so it is reached through that
        // item's view holder.
        shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_splash_mode).performClick();
        EditorHost.click(function, R.id.btn_splash_save);

        Bitmap photo = EditorHost.photo(function);
        assertEquals(EditorHost.W, photo.getWidth());
        // The square fills the photo's height, centred (x 36..124); (40, 14) lies outside a circle.
        assertTrue(isGray(photo.getPixel(70, 50)));
        assertTrue(isGray(photo.getPixel(110, 50)));
        // Grey at (40, 14) shows the shape has square corners. The point is inside the square but
        // would fall outside a circle fitted into it.
        assertTrue(isGray(photo.getPixel(40, 14)));
        // Outside the square, x 10 keeps the blue left half and x 150 the red right half.
        assertTrue(EditorHost.near(photo.getPixel(10, 50), Color.BLUE));
        assertTrue(EditorHost.near(photo.getPixel(150, 50), Color.RED));
    }

    @Test
    public void saveAfterTheSystemRecreatesTheScreenHandsTheSplashToTheEditor() throws Exception {
        FunctionActivity function = EditorHost.open(8);
        EditorHost.click(function, R.id.btn_Slash);
        // Returns the new activity instance. The old reference no longer shows the screen.
        function = EditorHost.recreate(function);
        EditorHost.click(function, R.id.btn_splash_save);

        // After the save the tool's container is gone and the editor holds the result: x 10 is
        // grey and x 70 is still blue.
        assertNull(function.findViewById(R.id.splash_container));
        assertTrue(isGray(EditorHost.photo(function).getPixel(10, 50)));
        assertTrue(EditorHost.near(EditorHost.photo(function).getPixel(70, 50), Color.BLUE));
    }
}
