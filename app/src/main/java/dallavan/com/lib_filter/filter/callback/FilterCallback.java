/*
 * A single-method hook through which FilterFragment's save gets the full-size result.
 */
package dallavan.com.lib_filter.filter.callback;

import android.graphics.Bitmap;

/**
 * Receives a filtered bitmap on the main thread.
 */
public interface FilterCallback {
    void onFiltered(Bitmap result);
}
