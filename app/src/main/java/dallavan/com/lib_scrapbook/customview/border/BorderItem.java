package dallavan.com.lib_scrapbook.customview.border;

/**
 * A border given to the whole free view. The free-style screen passes none.
 */
public class BorderItem {
}
