/*
 * Adds a colour pick by int value to TextCallback's pattern pick.
 */
package dallavan.com.photoblender.listener;

/**
 * A colour or a pattern picked from a background list.
 */
public interface ColorPickerCallback extends TextCallback {
    void onValueChanged(int color);
}
