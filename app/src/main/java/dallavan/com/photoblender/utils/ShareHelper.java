/*
 * Lists the app's saved photos from MediaStore and sends them to other apps. The share methods are
 * thin aliases that build one intent in shareIntent. Each file Uri or bare path goes through
 * toContentUri first, so the receiving app gets a MediaStore content Uri plus a read grant.
 * photoItems and photos are one list that other screens read.
 */
package dallavan.com.photoblender.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.app.editor.photoeditor.R;

import java.util.ArrayList;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.model.PhotoItem;

/**
 * Sharing of saved photos, and the list of saved photos the studio shows.
 */
public class ShareHelper {

    /**
     * The saved photos, newest first. Refilled in place by loadItems, never replaced: the studio
     * adapter holds it, and the preview indexes it (as photos) with the studio's positions.
     */
    public static final ArrayList<PhotoItem> photoItems = new ArrayList<>();
    /**
     * The same list object as photoItems under a second name, so changes show through both.
     */
    public static final ArrayList<PhotoItem> photos = photoItems;
    public static boolean isSaving;

    /**
     * Fills photoItems with the images in MainActivity.picturesDirectory, newest first.
     */
    public static void loadItems(ContentResolver resolver) {
        // Cleared before querying, so a query that returns no cursor leaves the list empty.
        photoItems.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // A LIKE prefix match: the folder and everything below it. A "_" or "%" in the folder path
        // also acts as a wildcard.
        String[] args = {MainActivity.picturesDirectory + "/%"};
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATA + " LIKE ?", args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor gives an empty list, not an exception.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is _ID and column 1 is DATA, in projection order.
                photoItems.add(new PhotoItem(cursor.getLong(0), cursor.getString(1)));
            }
        }
    }

    public static ArrayList<Uri> fromUri(Uri uri) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        return uris;
    }

    /**
     * Sends the images to another app: one with ACTION_SEND, several with ACTION_SEND_MULTIPLE,
     * through the system chooser when chooser is true. Nothing happens for an empty list.
     */
    public static void share(Activity activity, ArrayList<Uri> uris, boolean chooser) {
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = shareIntent(activity, uris);
        // Without the chooser, the system picks or asks for the target app itself.
        activity.startActivity(chooser ? Intent.createChooser(intent, "Share Image!") : intent);
    }

    /**
     * Single-image share through the chooser; the overload below only swaps the argument order.
     */
    public static void shareImage(Activity activity, Uri uri) {
        share(activity, fromUri(uri), true);
    }

    public static void shareImage(Uri uri, Activity activity) {
        shareImage(activity, uri);
    }

    public static void shareImages(ArrayList<Uri> uris, Activity activity) {
        share(activity, uris, true);
    }

    /**
     * Sends the image straight to the app with this package; when it cannot take it, a toast asks
     * to install it.
     */
    public static void shareToApp(String packageName, Activity activity, Uri uri) {
        // setPackage limits the intent to that one app, so no chooser is shown.
        Intent intent = shareIntent(activity, fromUri(uri));
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.need_install_app), Toast.LENGTH_SHORT).show();
        }
    }

    public static void viewInGallery(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Uri goes through toContentUri first so a gallery app can open it with the read
        // grant.
        intent.setDataAndType(toContentUri(activity.getContentResolver(), uri), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static Intent shareIntent(Activity activity, ArrayList<Uri> uris) {
        ArrayList<Uri> streams = new ArrayList<>();
        for (Uri uri : uris) {
            streams.add(toContentUri(activity.getContentResolver(), uri));
        }
        Intent intent;
        // One image goes in EXTRA_STREAM as a single Uri; two or more go in as an ArrayList under
        // ACTION_SEND_MULTIPLE.
        if (streams.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        intent.setType("image/*");
        // Lets the receiving app read the content Uris without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * A file given as a file:// Uri or a bare path is sent as its MediaStore content Uri, which
     * other apps can open; a content Uri, or a file MediaStore does not list, is kept.
     */
    private static Uri toContentUri(ContentResolver resolver, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri;
        }
        String path = uri.getScheme() == null ? uri.toString() : uri.getPath();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null)) {
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        }
        return uri;
    }
}
