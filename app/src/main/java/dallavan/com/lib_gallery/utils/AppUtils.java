/*
 * Compares the usable bytes on the external storage root with a fixed floor of 2 MB, which is 2 x
 * 1024 x 1024 = 2,097,152 bytes, computed as a long.
 */
package dallavan.com.lib_gallery.utils;

import android.os.Environment;

public class AppUtils {

    /**
     * Free space the app needs on external storage to save a picture, in MB.
     */
    private static final int MIN_FREE_SPACE_MB = 2;

    /**
     * True when external storage has less than MIN_FREE_SPACE_MB left.
     */
    public static boolean isNoSpaceLeft() {
        return Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_SPACE_MB * 1024L * 1024L;
    }
}
