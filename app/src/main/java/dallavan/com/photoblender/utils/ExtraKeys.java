package dallavan.com.photoblender.utils;

/**
 * Keys of the extras and arguments the screens hand on.
 */
public class ExtraKeys {

    /**
     * The picked photo (a PhotoModel) an editor opens on; PhotoEditFragment reads the same key.
     */
    public static final String EXTRA_PHOTO_MODEL = "PICK_IMAGE_MODEL";
}
