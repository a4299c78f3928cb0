/*
 * Builds the photo editor under Robolectric the way a user reaches it, and gives tests the
 * gestures they need. open encodes a synthetic photo as PNG. pick writes that PNG into MediaStore,
 * starts the mode, runs the real GalleryActivity on the pick intent, clicks its only cell and
 * hands the gallery's result back. open then waits until img_photo shows a bitmap. click, tap,
 * drag and reset each end by idling the main looper so the UI settles before a test asserts;
 * photo(Activity) is what tests read back, and near compares colours with a tolerance for scaling
 * and blending.
 */
package dallavan.com.photoblender.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;

/**
 * The single-photo editor as the home screen opens it: FunctionActivity with the mode, and the
 * photo picked in the real gallery.
 */
public class EditorHost {

    /**
     * Landscape, so that a quarter turn visibly swaps width and height.
     */
    public static final int W = 160, H = 100;

    /**
     * The photo: left half blue, right half red, and a green band along the top.
     */
    public static Bitmap photo() {
        // Drawn red first, then blue over x 0 to 79, then the green band over rows 0 to 11 across
        // both halves; this order puts the band on top.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 0, W / 2f, H, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, W, 12, paint);
        return bitmap;
    }

    public static FunctionActivity open(int mode) throws Exception {
        return open(mode, photo());
    }

    public static FunctionActivity open(int mode, Bitmap photo) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        FunctionActivity function = pick(mode, png.toByteArray());
        // The photo loads asynchronously, so it is polled for rather than read at once.
        TestMedia.waitUntil(() -> photo(function) != null);
        return function;
    }

    /**
     * Puts the image file into MediaStore, opens the mode and picks it.
     */
    public static FunctionActivity pick(int mode, byte[] image) throws Exception {
        TestMedia.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // The insert returns a content Uri whose output stream receives the PNG bytes, so the
        // gallery lists the photo like any other.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(image);
        }
        FunctionActivity function = TestMedia.startMode(mode);
        // The mode asks for a photo through a result-based start; its intent is reused both to
        // launch the gallery and to match the result below.
        Intent pick = shadowOf(function).getNextStartedActivityForResult().intent;
        // Taken off the started activities too, where the next screen is looked for.
        shadowOf(function).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // Exactly one item is expected, so the grid must hold only the photo inserted above.
        TestMedia.waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        // Idling lays out the grid so that position 0 has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The gallery's result code and intent are delivered to the mode together with the same
        // pick intent, which is how the mode receives the picked photo.
        shadowOf(function).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return function;
    }

    /**
     * The system recreates the editor, as on a configuration change: the new activity, its photo
     * loaded again.
     */
    public static FunctionActivity recreate(FunctionActivity function) throws Exception {
        // The shadow's private controller drives the activity's lifecycle; it is read by
        // reflection before recreate, so afterwards its get() returns the rebuilt instance.
        ActivityController<FunctionActivity> controller = ReflectionHelpers.getField(shadowOf(function), "controller");
        function.recreate();
        // Idling runs the recreation work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        FunctionActivity again = controller.get();
        TestMedia.waitUntil(() -> photo(again) != null);
        return again;
    }

    /**
     * The editor's photo as shown.
     */
    public static Bitmap photo(Activity activity) {
        ImageView view = activity.findViewById(R.id.img_photo);
        // Null while the view is missing, as after the editor has closed, or while it is still
        // empty, so callers can poll; a drawable that is not a BitmapDrawable throws.
        return view == null || view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Clicks a view and lets the screens settle. The editor drops a click within 500 ms of the
     * last one, so each click waits that long first.
     */
    public static void click(Activity activity, int id) throws Exception {
        // 510 ms clears the 500 ms click guard with a small margin.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        TestMedia.waitUntil(() -> true);
        // Idling runs the fragment transactions and posted work that the click started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the cell at position of a list on the screen.
     */
    public static void tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for cells that are not laid out, so the
        // list scrolls to the position and idles first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        // One gesture: every event shares the down time, and a move to the midpoint, a move to the
        // end and the up follow 10 ms apart, so the view sees a drag rather than a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean near(int color, int expected) {
        return near(color, expected, 8);
    }

    public static boolean near(int color, int expected, int tolerance) {
        // Alpha is ignored, and each channel may differ by up to tolerance; with the default of 8,
        // a pixel of (250, 5, 3) counts as red but (240, 0, 0) does not.
        return Math.abs(Color.red(color) - Color.red(expected)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(expected)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(expected)) <= tolerance;
    }

    /**
     * A photo of one colour.
     */
    public static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Reset, confirmed: the picked photo again.
     */
    public static void reset(Activity activity) throws Exception {
        // Reset asks for confirmation; pressing the positive button of the latest dialog accepts
        // it, which assumes that dialog is an androidx AlertDialog.
        click(activity, R.id.btn_library_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
