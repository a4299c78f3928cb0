/*
 * Holds only ColorItemListener, an interface that adds nothing and takes every method from
 * BackgroundOptions.
 */
package dallavan.com.photoblender.adapter.square;

import dallavan.com.photoblender.adapters.effectoptions.model.BackgroundOptions;

/**
 * The square editor's background colours.
 */
public class ColorAdapter {

    public interface ColorItemListener extends BackgroundOptions {
    }
}
