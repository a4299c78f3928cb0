/*
 * Two callbacks from the text style lists: a colour arrives as an ARGB int, a pattern as a path
 * string.
 */
package dallavan.com.photoblender.listener;

import androidx.annotation.ColorInt;

/**
 * Picks of the text colour and pattern lists.
 */
public interface TextStyleListener {
    void onColorPicked(@ColorInt int color);

    /**
     * The asset path of the pattern image.
     */
    void onPatternPicked(String path);
}
