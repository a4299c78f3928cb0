/*
 * Registered under MediaStore's authority, this provider forwards queries, inserts, updates,
 * deletes and file opens to a FakeMediaProvider. It answers the create_delete_request call by
 * recording the Uris, and it can refuse write opens. The static fields deleteRequest and
 * refuseWrites are shared by all instances and reset by install, which must run before anything
 * touches MediaStore. The static helpers use the app's ContentResolver, so they reach this
 * provider the same way app code does.
 */
package dallavan.com.photoblender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SaveActivity;
import dallavan.com.photoblender.utils.AppConfig;

/**
 * Test helpers for the device's photos: MediaStore is Robolectric's FakeMediaProvider, plus the
 * system's part of a delete request (MediaStore.createDeleteRequest), which the user confirms
 * with confirmDelete.
 */
public class TestMedia extends ContentProvider {

    /**
     * The folder the app saves to, as a MediaStore relative path.
     */
    public static final String APP_FOLDER = Environment.DIRECTORY_PICTURES + "/" + AppConfig.FOLDER_NAME;

    /**
     * While true, MediaStore refuses to open files for writing, as a full or broken storage does.
     */
    public static boolean refuseWrites;
    /**
     * Holds the Uris of the latest create_delete_request call, in ClipData order. Each new call
     * replaces the list, and install sets it back to null.
     */
    private static List<Uri> deleteRequest;
    /**
     * Every operation except call, and write opens while refused, is delegated to this instance.
     */
    private final FakeMediaProvider media = new FakeMediaProvider();

    /**
     * Registers MediaStore and points the app's save folder at this test's storage.
     */
    public static void install() {
        // Registering this class under MediaStore.AUTHORITY routes every MediaStore Uri the app
        // resolves to this provider.
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        // Resetting the static fields here keeps an earlier test's delete request or refused
        // writes out of this one.
        MainActivity.picturesDirectory = new File(Environment.getExternalStorageDirectory(), APP_FOLDER).getPath();
        deleteRequest = null;
        refuseWrites = false;
    }

    /**
     * Runs the main looper until the condition holds, giving the app's background threads (the
     * picker's query, Glide) real time; fails after 20 seconds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper's clock by 20 ms and also sleeps 20 ms of wall time, so
        // both scheduled main-thread work and real threads make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * FunctionActivity started as the home screen starts it, with the mode in "0x00".
     */
    public static FunctionActivity startMode(int mode) {
        // The mode goes in the "0x00" extra, the key that MainActivityTest reads from the intents
        // the home buttons start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("0x00", mode);
        return Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
    }

    /**
     * Puts a 64x64 JPEG of one colour into MediaStore under relativePath, added at the given
     * second, and returns its content Uri.
     */
    public static Uri addImage(String relativePath, int color, long dateAdded) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The display name embeds dateAdded, giving "photo1000.jpg" for second 1000, so images
        // added at different seconds get distinct names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + dateAdded + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The JPEG is written through openFile with a write mode, so this throws
        // FileNotFoundException while refuseWrites is true.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        values.clear();
        // DATE_ADDED is set in a separate update after the bytes are written;
        // GalleryActivityTest's newest-first order relies on these values.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        return uri;
    }

    /**
     * Waits until the activity opens the save screen, and returns the saved image it shows.
     */
    public static Bitmap savedImage(Activity activity) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity takes the same one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds a content Uri as a string, which is read back through the resolver;
        // decodeStream returns null if the bytes are not an image.
        Uri saved = Uri.parse(next.getStringExtra("save_img_file_path"));
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The DATA path of a MediaStore item, or null when it is not there.
     */
    public static String pathOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // An empty cursor, as for a deleted item, makes moveToFirst false, and the method
            // returns null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The items of the last delete request the app made.
     */
    public static List<Uri> deleteRequest() {
        return deleteRequest;
    }

    /**
     * The user allows the last delete request: the system deletes the items and the activity
     * gets RESULT_OK under the request's code.
     */
    public static void confirmDelete(Activity activity) {
        // Call this only after the app has made a delete request and launched its PendingIntent
        // for a result; that launch supplies the request code sent back.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        for (Uri uri : deleteRequest) {
            // The deletes run through the resolver and so through delete below.
            activity.getContentResolver().delete(uri, null, null);
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
    }

    @Override
    public boolean onCreate() {
        // The FakeMediaProvider is attached to this provider's context, with no ProviderInfo,
        // before any request reaches it.
        media.attachInfo(getContext(), null);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only the delete-request method is handled; any other method gets null.
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        // The Uris arrive as items of a ClipData under "clip_data" and are copied in order into a
        // fresh list.
        ClipData clip = extras.getParcelable("clip_data");
        deleteRequest = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            deleteRequest.add(clip.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("android.provider.action.DELETE_REQUEST"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return media.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return media.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode containing "w", such as "w", "rw" or "wt", is refused; read-only opens still
        // succeed.
        if (refuseWrites && mode.contains("w")) {
            throw new FileNotFoundException("No space left on device");
        }
        return media.openFile(uri, mode);
    }
}
