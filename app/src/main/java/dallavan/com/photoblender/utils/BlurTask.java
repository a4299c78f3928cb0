/*
 * Builds one background bitmap per execute call from the picture passed to execute. The setters
 * must run before execute, and each returns the task for chaining. The result reaches the listener
 * on the UI thread.
 */
package dallavan.com.photoblender.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import editor.lib.common.blur.BlurUtils;

/**
 * Makes a collage background from a picture off the UI thread: scaled down, blurred by the radius
 * (0..40) and tinted with the position colour (when set), then scaled back to the picture's size.
 * The picture itself is left as it is. The result goes to onBackgroundBitmapChanged.
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

    /**
     * About 40 % opacity (102 of 255) for the tint overlay.
     */
    private static final int TINT_ALPHA = 0x66;

    private int radius;
    private Integer tint;
    private int downScale = 1;
    private PhotoPicker.Listener listener;

    public BlurTask(Context context) {
    }

    public BlurTask setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * The tint colour.
     */
    public BlurTask setPosition(int color) {
        tint = color;
        return this;
    }

    public BlurTask setDownScale(int downScale) {
        this.downScale = downScale;
        return this;
    }

    public BlurTask setListener(PhotoPicker.Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap source = bitmaps[0];
        // A 1000×800 picture with downScale 4 becomes 250×200; max(1, …) keeps each side at least
        // 1 px. downScale 0 throws an ArithmeticException.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / downScale),
                Math.max(1, source.getHeight() / downScale), true);
        // When createScaledBitmap returns the source itself, as it can when the size is unchanged,
        // a copy is made so the tint never draws on the caller's picture.
        if (small == source) {
            small = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Radius 0 skips blurring and keeps the scaled bitmap.
        Bitmap result = radius > 0 ? BlurUtils.blur(small, radius, true) : small;
        if (tint != null) {
            // A Canvas needs a mutable bitmap, so an immutable blur result is copied first.
            result = result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
            // The tint's own alpha is ignored; only its RGB is used, at TINT_ALPHA, over the whole
            // image.
            new Canvas(result).drawColor(Color.argb(TINT_ALPHA, Color.red(tint), Color.green(tint), Color.blue(tint)));
        }
        // Scaling back to the source size turns the down-scaling into extra softness. With
        // downScale 4, each result pixel covers 4×4 source pixels.
        return Bitmap.createScaledBitmap(result, source.getWidth(), source.getHeight(), true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With no listener, the finished bitmap is dropped.
        if (listener != null) {
            listener.onBackgroundBitmapChanged(bitmap);
        }
    }
}
