/*
 * Checks the Overlay tool of the Blur editor, mode 3, on a photo of the single colour PHOTO, so
 * one sample pixel stands for the whole result. One test blends texture 3 into the photo. Another
 * runs each of the seven adjustments at a set slider value, with a reset between them, then picks
 * all seven without moving a slider and expects PHOTO exactly. A third checks warmth above its
 * middle value. Every save closes the tool, so each step opens it again through btn_Overlay.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.editor.photoeditor.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayEditFragmentTest {

    /**
     * The sample colour. No channel is at 0 or 255, so a change in either direction shows.
     */
    private static final int PHOTO = Color.rgb(180, 100, 60);

    @Test
    public void aTextureAtItsOpacityIsBlendedIntoThePhoto() throws Exception {
        FunctionActivity function = EditorHost.open(3, EditorHost.solid(PHOTO));
        EditorHost.click(function, R.id.btn_Overlay);
        EditorHost.tap(function, R.id.overlay_recycler, 3);
        EditorHost.click(function, R.id.btn_overlay_save);
        // The texture raises red from 180 to 210 and green from 100 to 134, and blue stays at 60.
        // The comparison uses near with a margin of 2.
        assertTrue(EditorHost.near(EditorHost.photo(function).getPixel(80, 50), Color.rgb(210, 134, 60), 2));
    }

    @Test
    public void eachAdjustmentChangesThePhotoAndNoneAtItsDefault() throws Exception {
        FunctionActivity function = EditorHost.open(3, EditorHost.solid(PHOTO));
        // Slider values for the first six adjustments, matched to expected by index. The seventh
        // adjustment has no entry here and is set to 100.
        int[] values = {80, 90, 75, 0, 10, 100};
        // Expected colours for PHOTO at those values. Adjustment 4 at 0 gives the grey 114, 114,
        // 114. Adjustment 5 at 10 lowers red to 144 and raises blue to 72.
        int[] expected = {Color.rgb(255, 177, 137), Color.rgb(201, 89, 33), Color.rgb(60, 137, 48),
                Color.rgb(114, 114, 114), Color.rgb(144, 100, 72), Color.rgb(176, 128, 104)};
        int[] items = {R.id.img_adjust_1, R.id.img_adjust_2, R.id.img_adjust_3, R.id.img_adjust_4,
                R.id.img_adjust_5, R.id.img_adjust_6, R.id.img_adjust_7};
        for (int i = 0; i < items.length; i++) {
            EditorHost.click(function, R.id.btn_Overlay);
            EditorHost.click(function, R.id.btn_adjust);
            EditorHost.click(function, items[i]);
            ((DiscreteSeekBar) function.findViewById(R.id.adjust_seekbar)).setProgress(i < values.length ? values[i] : 100);
            EditorHost.click(function, R.id.btn_overlay_save);
            Bitmap photo = EditorHost.photo(function);
            if (i < values.length) {
                assertTrue("adjustment " + (i + 1), EditorHost.near(photo.getPixel(80, 50), expected[i], 2));
            } else {
                // Vignette: the centre stays, the corners darken.
                assertTrue(EditorHost.near(photo.getPixel(80, 50), PHOTO, 2));
                // A corner drops almost to black while the centre keeps PHOTO.
                assertTrue(EditorHost.near(photo.getPixel(0, 0), Color.rgb(1, 1, 0), 2));
            }
            // Puts the photo back to PHOTO, so each adjustment starts from the same colour and not
            // from the previous result.
            EditorHost.reset(function);
        }

        // All seven chosen, none moved: the photo comes back unchanged.
        EditorHost.click(function, R.id.btn_Overlay);
        EditorHost.click(function, R.id.btn_adjust);
        for (int item : items) {
            EditorHost.click(function, item);
        }
        EditorHost.click(function, R.id.btn_overlay_save);
        // Exact equality here, not near: choosing items without moving any slider must leave the
        // pixel untouched.
        assertEquals(PHOTO, EditorHost.photo(function).getPixel(80, 50));
    }

    @Test
    public void warmthAboveItsMiddleWarmsThePhoto() throws Exception {
        FunctionActivity function = EditorHost.open(3, EditorHost.solid(PHOTO));
        EditorHost.click(function, R.id.btn_Overlay);
        EditorHost.click(function, R.id.btn_adjust);
        EditorHost.click(function, R.id.img_adjust_5);
        ((DiscreteSeekBar) function.findViewById(R.id.adjust_seekbar)).setProgress(90);
        EditorHost.click(function, R.id.btn_overlay_save);
        // In the loop, the same item at 10 gave (144, 100, 72). At 90, red goes up to 216 and blue
        // down to 48, with green fixed at 100 in both.
        assertTrue(EditorHost.near(EditorHost.photo(function).getPixel(80, 50), Color.rgb(216, 100, 48), 2));
    }
}
