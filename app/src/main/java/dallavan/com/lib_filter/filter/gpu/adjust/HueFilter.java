// CPU stand-in for the GPU renderer (no OpenGL here): a ColorMatrix applied with android.graphics.
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Turns the hue by the given degrees and keeps the luminance; 0 leaves the image as it is.
 */
public class HueFilter extends GPUFilter {

    private float hue;

    public HueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        // Rotation is periodic: 360 gives cos 1 and sin 0, the identity matrix as at 0, and -90
        // gives the same matrix as 270. The offsets are zero, so black stays black.
        double rad = Math.toRadians(hue);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // These luminance weights sum to 1, so each matrix row also sums to 1 at any angle, and
        // greys (red = green = blue) come out unchanged.
        float r = 0.213f, g = 0.715f, b = 0.072f;
        return new ColorMatrix(new float[]{
                r + cos * (1 - r) - sin * r, g - cos * g - sin * g, b - cos * b + sin * (1 - b), 0, 0,
                r - cos * r + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b - cos * b - sin * 0.283f, 0, 0,
                r - cos * r - sin * (1 - r), g - cos * g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                0, 0, 0, 1, 0});
    }
}
