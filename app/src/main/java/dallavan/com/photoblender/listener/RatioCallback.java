/*
 * Single-method callback that reports a ratio pick by list index rather than by value.
 */
package dallavan.com.photoblender.listener;

/**
 * A ratio picked by its index in AppConfig.getRatioList().
 */
public interface RatioCallback {
    void onRatioPicked(int index);
}
