package dallavan.com.photoblender.listener;

/**
 * The colours and textures of the text colour palette.
 */
public interface ColorChangeListener extends BackgroundColorListener, HybridBackgroundListener {
}
