/*
 * Callbacks from the collage home screen: opening the navigation and the template the user picked.
 */
package dallavan.com.photoblender.listener;

import dallavan.com.photoblender.model.TemplateModel;

/**
 * The host of the collage home and template menu.
 */
public interface HomeActionListener {
    void openNavigation();

    void onTemplateSelected(TemplateModel template);
}
