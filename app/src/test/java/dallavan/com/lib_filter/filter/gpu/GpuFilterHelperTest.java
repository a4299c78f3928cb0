/*
 * Runs blend filters made by GpuFilterHelper.createBlendFilter on a mid-grey photo with a solid
 * overlay. It compares one output pixel with the blend result, mixed toward the photo by the
 * filter's intensity.
 */
package dallavan.com.lib_filter.filter.gpu;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpuFilterHelperTest {

    /**
     * A blend filter mixes blend(photo, overlay) with the photo by its intensity; 0 keeps the photo.
     */
    @Test
    public void blendIsMixedWithThePhotoByIntensity() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(128, 128, 128));
        Bitmap overlay = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.rgb(255, 140, 0));
        // screen: 255 - (255 - a)(255 - b) / 255; multiply: a * b / 255; then 0.4 of the way there.
        assertBlend(photo, overlay, BlendMode.BLEND_SCREEN, 0.4f, 179, 156, 128);
        assertBlend(photo, overlay, BlendMode.BLEND_MULTIPLY, 0.4f, 128, 105, 77);
        assertBlend(photo, overlay, BlendMode.BLEND_MULTIPLY, 0f, 128, 128, 128);
    }

    private static void assertBlend(Bitmap photo, Bitmap overlay, BlendMode mode, float intensity, int r, int g, int b) {
        GPUFilter filter = GpuFilterHelper.createBlendFilter(null, mode, overlay);
        filter.setIntensity(intensity);
        // The overlay has one colour everywhere, so the far corner (7,7) shows the same result
        // wherever the 2x2 overlay is sampled.
        int p = filter.apply(photo).getPixel(7, 7);
        assertEquals(mode + " red", r, Color.red(p), 2);
        assertEquals(mode + " green", g, Color.green(p), 2);
        assertEquals(mode + " blue", b, Color.blue(p), 2);
    }
}
