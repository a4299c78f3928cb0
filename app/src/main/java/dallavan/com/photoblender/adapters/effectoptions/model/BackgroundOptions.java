/*
 * A callback taking one colour int for the square's background.
 */
package dallavan.com.photoblender.adapters.effectoptions.model;

/**
 * Receives a plain colour chosen as the square's background.
 */
public interface BackgroundOptions {
    void onBackgroundOptionSelected(int color);
}
