/*
 * Callback contract reporting which border position the frame menu wants previewed live.
 */
package app.collage.freestyle.listener;

/**
 * Live preview of the border at a position of the frame menu.
 */
public class BorderListener {

    public interface Callback {
        void onBorderPreview(int position);
    }
}
