/*
 * Runs a JPEG save off the UI thread between a loading dialog and a callback. onPreExecute shows
 * the dialog. doInBackground writes through MediaStore from Android Q on, or to a file plus a
 * media scan below it. onPostExecute dismisses the dialog and reports the result. Every failure
 * path ends as a null Uri, which becomes the failure toast.
 */
package dallavan.com.photoblender.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.app.editor.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.ui.dialog.LoadingDialog;

/**
 * Saves an edited picture as a JPEG in Pictures/AppConfig.FOLDER_NAME, registered in MediaStore,
 * and hands its content Uri to the listener on the UI thread. A failed save shows a toast.
 */
public class BitmapSaveTask extends AsyncTask<Void, Void, Uri> {

    public interface OverlayListener {
        void onSaveRequested(Uri uri);
    }

    private final Activity activity;
    private final Bitmap bitmap;
    private final OverlayListener listener;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, which both run on the UI thread.
     */
    private ProgressDialog dialog;

    public BitmapSaveTask(Activity activity, Bitmap bitmap, OverlayListener listener) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = LoadingDialog.createWithMessage(activity, activity.getString(R.string.Please));
        dialog.show();
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        // The name comes from the current time in milliseconds, so two saves in the same
        // millisecond get the same name.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? saveToMediaStore(name) : saveToFile(name);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /**
     * From Q apps write to shared storage through MediaStore.
     */
    private Uri saveToMediaStore(String name) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Places the image in Pictures/PhotoEditor on shared storage without a file path.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + AppConfig.FOLDER_NAME);
        // A null insert means MediaStore refused the row; that is reported as failure.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        // Quality 100 keeps the most detail; try-with-resources closes the stream before the Uri
        // is returned.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    /**
     * Below Q the file is written directly, then the media scanner registers it and gives its
     * content Uri.
     */
    private Uri saveToFile(String name) throws IOException, InterruptedException {
        File file = new File(MainActivity.picturesDirectory, name);
        // The mkdirs result is not checked; a folder that cannot be made shows up as an
        // IOException from FileOutputStream.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The one-slot array lets the scan callback, which runs on another thread, hand its Uri
        // back to this method.
        final Uri[] scanned = new Uri[1];
        final CountDownLatch done = new CountDownLatch(1);
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{"image/jpeg"}, (path, uri) -> {
            scanned[0] = uri;
            done.countDown();
        });
        // After 10 seconds without a callback, scanned[0] is still null, so the save counts as
        // failed although the file was written.
        done.await(10, TimeUnit.SECONDS);
        return scanned[0];
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // The dialog is dismissed only if it is still showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (uri == null) {
            Toast.makeText(activity, activity.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        listener.onSaveRequested(uri);
    }
}
