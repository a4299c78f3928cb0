// CPU stand-in for the GPU renderer (no OpenGL here): a ColorMatrix applied with android.graphics.
package dallavan.com.lib_filter.filter.gpu.adjust;

import android.graphics.ColorMatrix;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Warmth from -1 (cool) to 1 (warm) raises red and lowers blue by a quarter at most, on top of
 * the given red and blue gains; warmth 0 with gains 1 leaves the image as it is.
 */
public class WarmthFilter extends GPUFilter {

    private float warmth;
    private final float red;
    private final float blue;

    public WarmthFilter(float warmth, float red, float blue) {
        this.warmth = warmth;
        this.red = red;
        this.blue = blue;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    @Override
    protected ColorMatrix getColorMatrix() {
        // Only the red and blue diagonal entries move: warmth 1 with gains of 1 gives red 1.25 and
        // blue 0.75, and warmth -1 gives the reverse. Green and alpha pass through and there are
        // no offsets, so black stays black.
        return new ColorMatrix(new float[]{
                red * (1 + warmth / 4), 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, blue * (1 - warmth / 4), 0, 0,
                0, 0, 0, 1, 0});
    }
}
