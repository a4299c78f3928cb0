// CPU stand-in for the GPU renderer (no OpenGL here): the filters run one after another on bitmaps.
package dallavan.com.lib_filter.filter.gpu.base;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Filters applied in list order, each on the output of the one before.
 */
public class FilterGroup extends GPUFilter {

    private final List<GPUFilter> filters;

    public FilterGroup(List<GPUFilter> filters) {
        // The caller's list is kept, not copied, so changes made through addFilter, through
        // getFilters or by the caller all show up in the next render.
        this.filters = filters;
    }

    public List<GPUFilter> getFilters() {
        return filters;
    }

    public void addFilter(GPUFilter filter) {
        filters.add(filter);
    }

    @Override
    protected Bitmap render(Bitmap src) {
        // Starting from a copy lets the loop recycle each intermediate bitmap without touching
        // src; an empty list returns that copy. Each filter's own intensity applies at its step,
        // and the group's intensity applies over the whole chain.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        for (GPUFilter filter : filters) {
            Bitmap next = filter.apply(out);
            out.recycle();
            out = next;
        }
        return out;
    }
}
