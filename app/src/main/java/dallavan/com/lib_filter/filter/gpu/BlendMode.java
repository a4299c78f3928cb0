// CPU stand-in for the GPU renderer (no OpenGL here): each blend mode is a PorterDuff mode of android.graphics.
package dallavan.com.lib_filter.filter.gpu;

import android.graphics.PorterDuff;

/**
 * How an overlay texture is blended onto the photo.
 */
public enum BlendMode {
    BLEND_SCREEN(PorterDuff.Mode.SCREEN),
    BLEND_MULTIPLY(PorterDuff.Mode.MULTIPLY),
    BLEND_OVERLAY(PorterDuff.Mode.OVERLAY);

    /**
     * The android.graphics mode that does the blend: SCREEN only lightens, MULTIPLY only darkens,
     * and OVERLAY darkens darks and lightens lights.
     */
    public final PorterDuff.Mode mode;

    BlendMode(PorterDuff.Mode mode) {
        this.mode = mode;
    }
}
