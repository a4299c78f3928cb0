/*
 * Runs BitmapSaveTask on a small green bitmap, with a studio-mode FunctionActivity as both context
 * and listener, and checks what the activity does with the result. A good save writes a decodable
 * file into MainActivity.picturesDirectory and starts SaveActivity with its Uri; that screen's
 * preview shows the same picture. A refused write shows a toast and starts nothing. TestMedia
 * supplies the installed media, and its refuseWrites flag makes writes fail.
 */
package dallavan.com.photoblender.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SaveActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSaveTaskTest {

    /**
     * Saves a green picture with FunctionActivity as the listener, and waits until it is done.
     */
    private static void save(FunctionActivity function) throws Exception {
        // get blocks for up to 20 seconds on the background work. The looper is then idled so the
        // result posted to the main thread reaches the listener before the caller checks anything.
        new BitmapSaveTask(function, green(), function).execute().get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap green() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    private static boolean isGreen(int color) {
        // The bounds are loose, so pixels that come back slightly off after encoding still count
        // as green.
        return Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60;
    }

    @Test
    public void savesIntoTheAppFolderAndOpensTheSaveScreenShowingIt() throws Exception {
        TestMedia.install();
        FunctionActivity function = TestMedia.startMode(7);
        save(function);

        Intent next = shadowOf(function).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds a Uri string, which TestMedia resolves to a file path.
        Uri saved = Uri.parse(next.getStringExtra("save_img_file_path"));
        File file = new File(TestMedia.pathOf(saved));
        assertEquals(MainActivity.picturesDirectory, file.getParent());
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(40, written.getWidth());
        // 20,15 is the centre of the 40 by 30 picture.
        assertTrue(isGreen(written.getPixel(20, 15)));

        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        ImageView preview = screen.findViewById(R.id.iv_preview);
        // The preview is filled in after setup, so the test waits for a drawable before reading
        // its pixel.
        TestMedia.waitUntil(() -> preview.getDrawable() != null);
        assertTrue(isGreen(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(20, 15)));
    }

    @Test
    public void aFailedSaveToastsAndOpensNothing() throws Exception {
        TestMedia.install();
        // The flag is set before the activity starts, so the save's write is refused.
        TestMedia.refuseWrites = true;
        FunctionActivity function = TestMedia.startMode(7);
        save(function);

        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(function).getNextStartedActivity());
    }
}
