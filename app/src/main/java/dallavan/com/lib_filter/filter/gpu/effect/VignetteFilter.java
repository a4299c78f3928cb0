// CPU stand-in for the GPU renderer (no OpenGL here): a RadialGradient drawn with android.graphics.
package dallavan.com.lib_filter.filter.gpu.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * Darkens the edges: clear in the middle, black at the corners with alpha = strength (0..1). The
 * gradient is sized to the bitmap, so a preview and the full photo look alike.
 */
public class VignetteFilter extends GPUFilter {

    private float strength;

    /**
     * strength starts at 0, so a new filter leaves the image unchanged until strength is set.
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    protected Bitmap render(Bitmap src) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        float cx = out.getWidth() / 2f;
        float cy = out.getHeight() / 2f;
        // The radius is half the diagonal, so the gradient ends exactly at the corners: a 1000x600
        // bitmap has its centre at 500,300 and a radius of about 583.
        float radius = (float) Math.hypot(cx, cy);
        if (strength <= 0f || radius <= 0f) {
            return out;
        }
        Paint paint = new Paint();
        // The stops keep the inner 40 percent of the radius clear (about 233 px in that example),
        // then ramp to black with alpha strength*255 at the corners; strength 0.5 gives alpha 128
        // there.
        paint.setShader(new RadialGradient(cx, cy, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(Math.round(strength * 255), 0, 0, 0)},
                new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(out).drawRect(0, 0, out.getWidth(), out.getHeight(), paint);
        return out;
    }
}
