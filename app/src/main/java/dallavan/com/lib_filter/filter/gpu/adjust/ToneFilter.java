// CPU stand-in for the GPU renderer (no OpenGL here): a ColorMatrix applied with android.graphics.
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * The colour tone as saturation: -1 is grey, 1 doubles the saturation, 0 leaves the image as it
 * is.
 */
public class ToneFilter extends GPUFilter {

    private float tone;

    public ToneFilter(float tone) {
        this.tone = tone;
    }

    public void setTone(float tone) {
        this.tone = tone;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is 1 + tone: tone 0.5 gives 1.5, and tone -1 gives 0, which is full grey by
        // the luminance weights that ColorMatrix.setSaturation uses. Alpha is untouched.
        matrix.setSaturation(1 + tone);
        return matrix;
    }
}
