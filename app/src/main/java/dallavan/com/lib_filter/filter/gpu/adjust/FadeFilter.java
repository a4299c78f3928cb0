// CPU stand-in for the GPU renderer (no OpenGL here): a ColorMatrix applied with android.graphics.
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Fades the colours toward a light grey: fade 1 at strength 1 keeps 60 percent of the range; 0
 * leaves the image as it is.
 */
public class FadeFilter extends GPUFilter {

    private float fade;
    private final float strength;

    /**
     * strength is fixed at construction; only fade changes later.
     */
    public FadeFilter(float fade, float strength) {
        this.fade = fade;
        this.strength = strength;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        // k is the share of the range that is lost: v becomes (1-k)v + 170k, so 170 stays fixed.
        // At k = 0.4, 0 becomes 68 and 255 becomes 221, a span of 153, which is 60 percent of 255.
        float k = 0.4f * fade * strength;
        float s = 1 - k;
        float d = k * 170;
        return new ColorMatrix(new float[]{
                s, 0, 0, 0, d,
                0, s, 0, 0, d,
                0, 0, s, 0, d,
                0, 0, 0, 1, 0});
    }
}
