/*
 * Holds the path of one border image, fixed when it is constructed. It adds no other state to
 * StickerRes.
 */
package dallavan.com.lib_scrapbook.customview.layout;

/**
 * A border that FreeView draws around each photo.
 */
public class StickerBorderRes extends StickerRes {

    private final String borderPath;

    public StickerBorderRes(String borderPath) {
        this.borderPath = borderPath;
    }

    public String getBorderPath() {
        return borderPath;
    }
}
