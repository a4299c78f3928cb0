/*
 * Extends ArrayList with a selection index that it only stores. Adding or removing slots leaves
 * the index as it is, so callers keep it valid.
 */
package com.lib.collageview.views.list;

import com.lib.collageview.views.photo.PhotoView;

import java.util.ArrayList;

/**
 * The photo slots of a collage in slot order, and the selected one (-1 for none).
 */
public class PhotoViewList extends ArrayList<PhotoView> {
    private int currentIndex = -1;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
