/*
 * Positions run from 0 to getCount() minus one.
 */
package dallavan.com.lib_filter.filter.gpu;

/**
 * A list of filter items for a thumbnail strip.
 */
public interface FilterSource {
    int getCount();

    FilterItem getItem(int position);
}
