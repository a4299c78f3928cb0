/*
 * Stores the selection index beside the list. Insertions or removals never adjust it, so a change
 * below the selection shifts which sticker it names.
 */
package com.lib.collageview.views.list;

import com.lib.collageview.sticker.Sticker;

import java.util.ArrayList;

/**
 * The stickers of a collage, bottom to top, and the selected one (-1 for none).
 */
public class StickerViewList extends ArrayList<Sticker> {
    private int currentIndex = -1;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
