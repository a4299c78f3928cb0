package dallavan.com.lib_scrapbook.customview.layout;

/**
 * An image resource of the assets that FreeView draws.
 */
public class StickerRes {
}
