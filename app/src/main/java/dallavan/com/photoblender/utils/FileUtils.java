/*
 * Removes a saved image both from MediaStore and from storage.
 */
package dallavan.com.photoblender.utils;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a saved image by its path: first its MediaStore row, so a reload right after no
     * longer lists it, then the file if it is still there. True when the file is gone.
     */
    public static boolean deleteFile(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            // Matches the row by its exact DATA path; a path with no row deletes nothing here.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path});
        } catch (SecurityException ignored) {
            // Not the app's own row: the file is still deleted below where storage allows.
        }
        File file = new File(path);
        // True also when the file was already missing before this call.
        return !file.exists() || file.delete();
    }
}
