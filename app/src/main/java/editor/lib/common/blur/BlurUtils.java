/*
 * Passes blur requests straight to FastBlur, with the same radius and reuse rules.
 */
package editor.lib.common.blur;

import android.graphics.Bitmap;

import imaging.effect.blur.util.FastBlur;

public class BlurUtils {

    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        return FastBlur.blur(source, radius, canReuseInBitmap);
    }
}
