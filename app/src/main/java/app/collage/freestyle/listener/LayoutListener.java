/*
 * Callback contract carrying the tapped layout-menu position straight to the host.
 */
package app.collage.freestyle.listener;

/**
 * An arrangement (compose index) picked in the layout menu.
 */
public class LayoutListener {

    public interface Callback {
        void onComposeIndexSelected(int position);
    }
}
