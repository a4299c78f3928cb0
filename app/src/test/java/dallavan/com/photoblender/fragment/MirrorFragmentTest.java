/*
 * Runs the editor's Mirror tool, mode 6, through all six of its layouts and checks sample pixels
 * of each saved photo. The mirror helper opens the tool, picks a layout in its list and saves,
 * then waits until the editor holds a new bitmap. The test calls mirror six times on one activity
 * without a reset. Each layout therefore works on the photo the previous one saved, and the
 * checked pixels hold for that chained result.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorFragmentTest {

    /**
     * Returns the photo after one save. The old photo is kept by reference, so the wait at the end
     * only stops once saving has put a different Bitmap object in its place.
     */
    private static Bitmap mirror(FunctionActivity function, int layout) throws Exception {
        Bitmap before = EditorHost.photo(function);
        EditorHost.click(function, R.id.btn_Mirror);
        // The mirror view appears only once the tool's fragment is attached, so the drag and the
        // save must wait for it.
        TestMedia.waitUntil(() -> function.findViewById(R.id.mirror_view) != null);
        EditorHost.tap(function, R.id.mirror_rview, layout);
        if (layout == 0) {
            // The photo follows the finger: 40 view px (20 photo px) to the left.
            EditorHost.drag(function.findViewById(R.id.mirror_view), 200, 150, 160, 150);
        }
        EditorHost.click(function, R.id.btn_mirror_save);
        TestMedia.waitUntil(() -> EditorHost.photo(function) != before);
        return EditorHost.photo(function);
    }

    @Test
    public void eachLayoutMirrorsItsPartOfThePhoto() throws Exception {
        FunctionActivity function = EditorHost.open(6);
        // Left half, moved 20 px right, to the right.
        Bitmap photo = mirror(function, 0);
        // Mirroring keeps the photo's width at EditorHost.W.
        assertEquals(EditorHost.W, photo.getWidth());
        assertTrue(EditorHost.near(photo.getPixel(10, 50), Color.BLUE));
        assertTrue(EditorHost.near(photo.getPixel(75, 50), Color.RED));
        assertTrue(EditorHost.near(photo.getPixel(150, 50), Color.BLUE));
        // Right half to the left.
        assertTrue(EditorHost.near(mirror(function, 1).getPixel(10, 50), Color.RED));
        // Top half, with the green band, down.
        assertTrue(EditorHost.near(mirror(function, 2).getPixel(10, 95), Color.GREEN));
        // Bottom half up: no band.
        assertTrue(EditorHost.near(mirror(function, 3).getPixel(10, 5), Color.BLUE));
        // Top-left quarter to all four: its band reaches the bottom right.
        assertTrue(EditorHost.near(mirror(function, 4).getPixel(150, 95), Color.GREEN));
        // Bottom-right quarter, all red, to all four.
        assertTrue(EditorHost.near(mirror(function, 5).getPixel(10, 5), Color.RED));
    }
}
