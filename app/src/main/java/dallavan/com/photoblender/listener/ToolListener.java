/*
 * Every tool is a default no-op, so an implementer overrides only the tools it supports;
 * MenuListener's item methods call into these.
 */
package dallavan.com.photoblender.listener;

import android.graphics.Bitmap;

/**
 * The tools for the selected photo slot of a collage. Each does nothing unless overridden.
 */
public interface ToolListener {
    default void onReplacePhoto() {
    }

    default void onDeletePhoto() {
    }

    default void onOpenFilter() {
    }

    default void onRotate90() {
    }

    default void onMirror90Photo() {
    }

    default void onMoveUpPhoto() {
    }

    default void onMoveDownPhoto() {
    }

    default void onBorderPhotoChanged() {
    }

    /**
     * The only tool that carries data, the new bitmap.
     */
    default void onPhotoBitmapReplaced(Bitmap bitmap) {
    }
}
