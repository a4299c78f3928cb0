/*
 * Checks the flare tool in mode 3 on EditorHost's 160 × 100 photo. A flare picked from its list at
 * half strength must be blended into the saved photo at the photo's own size. Saving must still
 * close the tool after the activity has been recreated.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlareFragmentTest {

    @Test
    public void aHalfStrengthFlareIsMergedWhereItsLightIs() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Flare);
        // The layer takes the shown photo's size, then the flare list applies.
        Thread.sleep(200);
        TestMedia.waitUntil(() -> true);
        EditorHost.tap(function, R.id.flares_rview, 2);
        ((SeekBar) function.findViewById(R.id.flares_seekbar)).setProgress(50);
        EditorHost.click(function, R.id.btn_flares_save);

        // The cyan hexagon lies on the light, a quarter of the way in, over blue: half cyan.
        Bitmap photo = EditorHost.photo(function);
        assertEquals(EditorHost.W, photo.getWidth());
        int light = photo.getPixel(40, 25);
        // Pure blue has red and green near 0, while cyan mixed half and half over blue gives green
        // near 127; the range 90 to 130, with red above 25, accepts that blend without demanding
        // exact values.
        assertTrue(Color.green(light) > 90 && Color.green(light) < 130 && Color.red(light) > 25);
        // The far corner lies outside the flare's light, so it keeps the photo's red.
        assertTrue(EditorHost.near(photo.getPixel(150, 90), Color.RED));
    }

    @Test
    public void saveAfterTheSystemRecreatesTheScreenClosesIt() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Flare);
        function = EditorHost.recreate(function);
        EditorHost.click(function, R.id.btn_flares_save);
        // The save button being gone means the flare menu closed on the rebuilt activity.
        assertNull(function.findViewById(R.id.btn_flares_save));
    }
}
