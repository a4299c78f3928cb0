/*
 * Routes photo menu items to ToolListener tools through default methods, so an implementer that
 * overrides only ToolListener methods gets the menu behaviour without touching these. Items with
 * no matching tool default to empty bodies. Overriding an item method here bypasses its tool.
 */
package dallavan.com.photoblender.listener;

/**
 * The items of the photo tool menu (EffectAdapter). In a collage they are the slot tools: crop
 * replaces the photo, filter opens the filters, rotate, mirror, frame sets the border, adjust and
 * flip move the photo up and down, background deletes it. The others do nothing.
 */
public interface MenuListener extends ToolListener {
    default void onCropSelected() {
        onReplacePhoto();
    }

    default void onFilterSelected() {
        onOpenFilter();
    }

    default void onAdjustSelected() {
        onMoveUpPhoto();
    }

    default void onTextSelected() {
    }

    default void onStickerSelected() {
    }

    default void onFrameSelected() {
        onBorderPhotoChanged();
    }

    default void onDrawSelected() {
    }

    default void onBlurSelected() {
    }

    default void onRotateSelected() {
        onRotate90();
    }

    default void onFlipSelected() {
        onMoveDownPhoto();
    }

    default void onOverlaySelected() {
    }

    default void onBackgroundSelected() {
        onDeletePhoto();
    }

    default void onMirrorSelected() {
        onMirror90Photo();
    }
}
