/*
 * Declares the callbacks that carry picked or generated pictures back to the collage screen.
 */
package dallavan.com.photoblender.utils;

import android.graphics.Bitmap;

/**
 * The picture picking of the collage background.
 */
public class PhotoPicker {

    /**
     * BlurTask uses onBackgroundBitmapChanged to deliver its result.
     */
    public interface Listener {
        /**
         * A picked picture for a layer.
         */
        void onImageLoaded(int layerId, Bitmap bitmap, boolean isGif);

        /**
         * A new (blurred or tinted) background made from the picked picture.
         */
        void onBackgroundBitmapChanged(Bitmap bitmap);
    }
}
