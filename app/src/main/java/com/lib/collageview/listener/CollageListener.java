/*
 * Callbacks a collage view uses to report selection changes and to ask its host to open editors,
 * swap slot photos and report memory or save results; slot and sticker arguments are indices.
 */
package com.lib.collageview.listener;

/**
 * Events of a CollageView. onFocusedView tells what the user selected: -1 nothing, 258 a photo
 * sticker, 274 a text sticker, 290 a slot with a photo, 306 an empty slot.
 */
public interface CollageListener {
    void onFocusedView(int type);

    void onOpenPhotoEditor(int slotIndex);

    void onPhotoViewEditor();

    void onInputTextSticker(int stickerIndex);

    void swapPhotos(int first, int second);

    void onOutOfMemory(int slotIndex);

    void onSaveImage(String uri);

    void onSaveFailed();
}
