/*
 * A sticker that draws one bitmap at its own pixel size with antialiasing and bitmap filtering,
 * placed by the base class matrix; copies share the same bitmap object.
 */
package com.lib.collageview.sticker.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lib.collageview.CollageView;
import com.lib.collageview.sticker.Sticker;

/**
 * A picture sticker.
 */
public class PhotoSticker extends Sticker {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    public PhotoSticker(CollageView collageView) {
        super(collageView);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        collageView.invalidate();
    }

    @Override
    public float getContentWidth() {
        // Without a bitmap the size is 1 by 1, so placeAtCenter never divides by zero.
        return bitmap == null ? 1 : bitmap.getWidth();
    }

    @Override
    public float getContentHeight() {
        return bitmap == null ? 1 : bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A recycled bitmap is skipped, since a canvas refuses to draw one.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    protected Sticker newCopy() {
        PhotoSticker sticker = new PhotoSticker(collageView);
        // The same Bitmap object, not a pixel copy, so recycling it affects both stickers.
        sticker.bitmap = bitmap;
        return sticker;
    }
}
