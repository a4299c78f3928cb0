package dallavan.com.lib_scrapbook.customview.layout;

/**
 * An image resource of the assets, with its name and thumbnail.
 */
public class StickerRes {

    protected final String name;
    protected final String iconPath;

    public StickerRes(String name, String iconPath) {
        this.name = name;
        this.iconPath = iconPath;
    }
}
