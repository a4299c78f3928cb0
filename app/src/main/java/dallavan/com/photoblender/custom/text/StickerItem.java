/*
 * A CollageItem whose bitmap is set directly and whose opacity CollageView.onDraw uses as the
 * paint alpha.
 */
package dallavan.com.photoblender.custom.text;

import android.graphics.Bitmap;

/**
 * A picture laid over the photo, drawn with its own opacity.
 */
public class StickerItem extends CollageItem {

    private int opacity = 255;

    public StickerItem(CollageView collageView) {
        super(collageView);
    }

    @Override
    public ItemType getType() {
        return ItemType.STICKER;
    }

    public void setBitmap(Bitmap bitmap) {
        // Going through setContent keeps a replaced sticker centred where the old one was.
        setContent(bitmap);
    }

    /**
     * 0 (invisible) to 255 (opaque).
     */
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Moves the sticker by dx, dy view pixels. direction (1 up, 2 down, 3 left, 4 right) only
     * names the step; the offsets carry their own sign.
     */
    public void nudge(int direction, float dx, float dy) {
        // A post-translation works in view pixels, so the step runs along the screen axes whatever
        // the sticker's turn.
        getMatrix().postTranslate(dx, dy);
    }
}
