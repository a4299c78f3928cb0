/*
 * Single-method callback that reports a pattern pick by its asset name.
 */
package dallavan.com.photoblender.listener;

/**
 * A pattern picked by its asset name (under bg/).
 */
public interface TextCallback {
    void onLabelSelected(String assetName);
}
