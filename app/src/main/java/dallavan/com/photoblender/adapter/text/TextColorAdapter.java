/*
 * Declares only a nested callback for a chosen text colour; nothing here holds state or builds
 * views.
 */
package dallavan.com.photoblender.adapter.text;

import androidx.annotation.ColorInt;

/**
 * Holds the text colour listener that the text menu's callers implement; the colour swatches
 * themselves are ColorAdapter's.
 */
public class TextColorAdapter {

    public interface TextColorListener {
        void onColorSelected(@ColorInt int color);
    }
}
