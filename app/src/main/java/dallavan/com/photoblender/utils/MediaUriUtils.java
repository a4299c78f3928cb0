/*
 * Builds a MediaStore content Uri from a row id and its media type. getUri, buildUri and
 * toContentUri all return the same value.
 */
package dallavan.com.photoblender.utils;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Content Uris of MediaStore items. Callers use four names for the one conversion.
 */
public class MediaUriUtils {

    /**
     * The content Uri of the item with this MediaStore id; mediaType 1 is an image
     * (MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), 3 a video, anything else a plain file.
     */
    public static Uri toUri(long id, int mediaType) {
        Uri base;
        // The constants are the Files table's MEDIA_TYPE values, so these ids must come from a
        // Files query or the matching table.
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Files.getContentUri("external");
        }
        return ContentUris.withAppendedId(base, id);
    }

    public static Uri getUri(long id, int mediaType) {
        return toUri(id, mediaType);
    }

    public static Uri buildUri(long id, int mediaType) {
        return toUri(id, mediaType);
    }

    public static Uri toContentUri(long id, int mediaType) {
        return toUri(id, mediaType);
    }
}
