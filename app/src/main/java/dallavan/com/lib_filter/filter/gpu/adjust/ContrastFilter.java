// CPU stand-in for the GPU renderer (no OpenGL here): a ColorMatrix applied with android.graphics.
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Scales red, green and blue by contrast around the middle grey; 1 leaves the image as it is.
 */
public class ContrastFilter extends GPUFilter {

    private float contrast;

    public ContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        float c = contrast;
        // Each channel v becomes c*v + 128(1-c) = 128 + c(v-128), so 128 stays fixed: with c =
        // 1.5, 200 becomes 236 and 60 becomes 26; c = 0 gives flat grey.
        float d = 128 * (1 - c);
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, d,
                0, c, 0, 0, d,
                0, 0, c, 0, d,
                0, 0, 0, 1, 0});
    }
}
