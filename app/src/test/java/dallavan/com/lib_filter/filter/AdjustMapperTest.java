/*
 * Checks that every adjustment and effect filter, built from the AdjustMapper value for its
 * neutral bar position, returns a new bitmap. Its pixels must match the input within 1 per colour
 * channel and exactly in alpha. Every filter runs on the same input, so no filter's output feeds
 * the next.
 */
package dallavan.com.lib_filter.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.FadeFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.HueFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.ToneFilter;
import dallavan.com.lib_filter.filter.gpu.adjust.WarmthFilter;
import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;
import dallavan.com.lib_filter.filter.gpu.effect.VignetteFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustMapperTest {

    /**
     * The overlay editor's default bar positions (50, and 0 for fade and vignette) must leave the
     * photo as it is, in a new bitmap.
     */
    @Test
    public void defaultPositionsLeaveThePhotoUnchanged() {
        // A fresh ARGB_8888 bitmap is fully transparent, so every pixel except the twenty set
        // below has alpha 0. The exact alpha check therefore also covers transparent pixels.
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            // Sets one pixel per column at y = x / 2. As x goes from 0 to 19, red falls from 200
            // to 29 and green rises from 40 to 230, so the channels differ from pixel to pixel.
            photo.setPixel(x, x / 2, Color.rgb(200 - x * 9, 40 + x * 10, 100));
        }
        VignetteFilter vignette = new VignetteFilter();
        // VignetteFilter takes its strength through a setter rather than its constructor, so it is
        // set up before it goes into the array.
        vignette.setStrength(AdjustMapper.toVignette(0));
        GPUFilter[] filters = {new BrightnessFilter(AdjustMapper.toBrightness(50)),
                new ContrastFilter(AdjustMapper.toContrast(50)), new HueFilter(AdjustMapper.toHue(50)),
                new ToneFilter(AdjustMapper.toTone(50)), new WarmthFilter(AdjustMapper.toWarmth(50), 1f, 1f),
                new FadeFilter(AdjustMapper.toFade(0), 1f), vignette};
        for (GPUFilter filter : filters) {
            Bitmap out = filter.apply(photo);
            // The filter must not hand back its input bitmap; if it did, the pixel comparison
            // below would pass trivially.
            assertNotSame(photo, out);
            for (int x = 0; x < 20; x++) {
                for (int y = 0; y < 10; y++) {
                    int p = photo.getPixel(x, y);
                    int q = out.getPixel(x, y);
                    String at = filter.getClass().getSimpleName() + " at " + x + "," + y;
                    // A delta of 1 allows for rounding when the channels pass through floating
                    // point.
                    assertEquals(at, Color.red(p), Color.red(q), 1);
                    assertEquals(at, Color.green(p), Color.green(q), 1);
                    assertEquals(at, Color.blue(p), Color.blue(q), 1);
                    assertEquals(at, Color.alpha(p), Color.alpha(q));
                }
            }
        }
    }
}
