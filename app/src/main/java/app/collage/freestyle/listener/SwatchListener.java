/*
 * Callback contract reporting the background-menu position to preview before the host confirms or
 * cancels it.
 */
package app.collage.freestyle.listener;

/**
 * Live preview of the background at a position of the background menu.
 */
public class SwatchListener {

    public interface Callback {
        void onBackgroundPreview(int position);
    }
}
