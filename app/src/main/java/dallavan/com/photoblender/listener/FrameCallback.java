/*
 * Delivers frame picks to the host, with colour and pattern coming through separate methods.
 */
package dallavan.com.photoblender.listener;

/**
 * A frame colour or a frame pattern (asset name under bg/) picked from the frame list.
 */
public interface FrameCallback {
    void onPatternIndexChanged(int color);

    void onPatternTextChanged(String assetName);
}
