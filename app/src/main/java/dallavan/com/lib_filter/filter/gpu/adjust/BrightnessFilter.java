// CPU stand-in for the GPU renderer (no OpenGL here): a ColorMatrix applied with android.graphics.
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Adds brightness * 255 to red, green and blue; 0 leaves the image as it is.
 */
public class BrightnessFilter extends GPUFilter {

    private float brightness;

    public BrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        // The offset is in 0..255 channel units and the result is clamped: brightness 0.2 adds 51,
        // so black becomes a grey of 51 and a red of 220 becomes 255. Alpha passes through
        // unchanged.
        float d = brightness * 255;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, d,
                0, 1, 0, 0, d,
                0, 0, 1, 0, d,
                0, 0, 0, 1, 0});
    }
}
