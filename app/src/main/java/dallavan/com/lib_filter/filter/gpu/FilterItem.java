/*
 * A plain holder that FilterFragment fills for each preset and its strip reads; the thumbnail
 * stays null when there was no photo to draw it from.
 */
package dallavan.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

import dallavan.com.lib_filter.filter.gpu.base.GPUFilter;

/**
 * One entry of a filter strip: its name, its thumbnail and, for a colour preset, its filter.
 */
public class FilterItem {

    private String name;
    private Bitmap thumbnail;
    private GPUFilter filter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public GPUFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUFilter filter) {
        this.filter = filter;
    }
}
