/*
 * Holds the fixed sp sizes that text stickers start at and measure their size progress from.
 */
package com.lib.collageview.stickers.text;

/**
 * Text sticker sizes, in sp.
 */
public class TextSizeConstants {
    public static final int DEFAULT_TEXT_SIZE = 22;
    /**
     * The size that size progress 0 stands for.
     */
    public static final int MIN_TEXT_SIZE = 14;
}
