/*
 * Single-method callback that delivers a texture pick as an asset name.
 */
package dallavan.com.photoblender.listener;

/**
 * A texture picked by its asset name (under bg/).
 */
public interface HybridBackgroundListener {
    void onHybridBackgroundClick(String assetName);
}
