/*
 * Callback contract passing the asset path of a tapped sticker to the host.
 */
package app.collage.freestyle.listener;

/**
 * A sticker, by its asset path, picked in the sticker menu.
 */
public class StickerListener {

    public interface Callback {
        void onStickerSelected(String path);
    }
}
