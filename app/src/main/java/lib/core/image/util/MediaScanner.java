/*
 * Turns image Uris into file paths, reading MediaStore for content Uris, and uses those paths to
 * have new files indexed.
 */
package lib.core.image.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Between image Uris and the files behind them.
 */
public class MediaScanner {

    /**
     * Asks the system media scanner to index the file behind the Uri.
     */
    public static void scanFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (path != null) {
            // No mime types and no completion callback are passed; a Uri that yields no path is
            // skipped.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * The file path of a file:// Uri, a bare path, or a MediaStore content Uri (null when
     * MediaStore has no such row).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri.getScheme() == null) {
            // A Uri with no scheme is taken to be a bare path already.
            return uri.toString();
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row is read; an empty or null cursor gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
