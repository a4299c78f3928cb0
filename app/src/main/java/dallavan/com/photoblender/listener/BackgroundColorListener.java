/*
 * Callback for a colour picked from a background list, as an ARGB int.
 */
package dallavan.com.photoblender.listener;

import androidx.annotation.ColorInt;

public interface BackgroundColorListener {
    void onBackgroundColorClick(@ColorInt int color);
}
