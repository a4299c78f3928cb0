/*
 * Groups the callbacks a collage screen implements for sticker actions: removing, editing, and
 * flipping or mirroring one sticker or all of them.
 */
package editor.app.sticker.listener;

/**
 * The actions on the stickers of a collage.
 */
public class StickerListener {

    public interface Listener {
        void onStickerRemove();

        void onStickerEdit();

        void onStickerFlipHorizontal();

        void onStickerMirrorHorizontal();

        void onStickerFlipAllHorizontal();

        void onStickerFlipAllVertical();
    }
}
