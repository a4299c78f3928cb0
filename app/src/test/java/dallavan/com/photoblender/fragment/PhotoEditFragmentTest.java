/*
 * Covers the editor screen itself rather than one tool: the title and tool button each mode shows,
 * failure to load, saving to the save screen, reset, exit and back. Mode 3 shows Blur, mode 8
 * Splash and mode 6 Mirror. Exit, back and reset each ask first through an AlertDialog. confirm
 * reads that dialog and accepts it, so it must be called right after the action that raises it.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SaveActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditFragmentTest {

    /**
     * Idles the main looper before looking, so a dialog posted by the click is already showing. It
     * idles again after the positive button, so whatever the button triggers (reset or finish) has
     * run before the caller asserts.
     */
    private static void confirm(String message) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachModeShowsThePhotoWithItsTitleAndOnlyItsTool() throws Exception {
        // The three arrays line up by index: the mode, its expected title and the one tool button
        // visible in it.
        int[] modes = {3, 8, 6};
        String[] titles = {"Blur", "Splash", "Mirror"};
        int[] tools = {R.id.btn_Blur, R.id.btn_Slash, R.id.btn_Mirror};
        for (int i = 0; i < modes.length; i++) {
            FunctionActivity function = EditorHost.open(modes[i]);
            assertEquals(EditorHost.W, EditorHost.photo(function).getWidth());
            assertEquals(titles[i], ((TextView) function.findViewById(R.id.title_lib)).getText().toString());
            for (int tool : tools) {
                // Each tool button is visible only in its own mode and hidden in the other two.
                assertEquals(tool == tools[i], function.findViewById(tool).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void anUnreadablePhotoToastsAndClosesTheEditor() throws Exception {
        // Bytes that no image decoder accepts, handed to the editor as the picked file.
        FunctionActivity function = EditorHost.pick(3, "not a photo".getBytes());
        TestMedia.waitUntil(function::isFinishing);
        assertEquals("Can't load this image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesThePhotoAndTheSaveScreenShowsIt() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_library_save);
        // Saving finishes later than the click, so the test waits for the next activity start
        // instead of checking at once.
        TestMedia.waitUntil(() -> shadowOf(function).peekNextStartedActivity() != null);

        Intent next = shadowOf(function).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved;
        // The save screen gets the file as a Uri string in save_img_file_path. The test reads it
        // back through the content resolver.
        try (InputStream in = function.getContentResolver().openInputStream(Uri.parse(next.getStringExtra("save_img_file_path")))) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(EditorHost.W, saved.getWidth());
        // The saved file keeps the photo's layout: blue at x 20 on the left, red at x 140 on the
        // right.
        assertTrue(EditorHost.near(saved.getPixel(20, 50), Color.BLUE));
        assertTrue(EditorHost.near(saved.getPixel(140, 50), Color.RED));
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        ImageView preview = screen.findViewById(R.id.iv_preview);
        // The save screen's preview sets its image later, so the test polls until a drawable is
        // set.
        TestMedia.waitUntil(() -> preview.getDrawable() != null);
    }

    @Test
    public void resetBringsTheOriginalPhotoBackAfterAnEdit() throws Exception {
        FunctionActivity function = EditorHost.open(3);
        EditorHost.click(function, R.id.btn_Edit);
        EditorHost.click(function, R.id.btn_rotate_right);
        EditorHost.click(function, R.id.btn_edit_save);
        // A right turn swaps width and height, so the width becomes EditorHost.H.
        assertEquals(EditorHost.H, EditorHost.photo(function).getWidth());

        EditorHost.click(function, R.id.btn_library_reset);
        confirm("Reset to the original photo?");
        Bitmap photo = EditorHost.photo(function);
        // After the reset the width is W again and the left side is blue, as when the photo was
        // opened.
        assertEquals(EditorHost.W, photo.getWidth());
        assertTrue(EditorHost.near(photo.getPixel(20, 50), Color.BLUE));
    }

    @Test
    public void exitAsksAndConfirmingClosesTheEditor() throws Exception {
        FunctionActivity function = EditorHost.open(6);
        EditorHost.click(function, R.id.btn_library_exit);
        // The click only raises the question. The activity keeps running until the answer is
        // confirmed.
        assertFalse(function.isFinishing());
        confirm("Leave the editor? Your changes will be lost.");
        assertTrue(function.isFinishing());
    }

    @Test
    public void backClosesAnOpenToolUnchangedThenAsksBeforeLeaving() throws Exception {
        FunctionActivity function = EditorHost.open(8);
        Bitmap photo = EditorHost.photo(function);
        EditorHost.click(function, R.id.btn_Slash);
        // The first back goes to the open Splash tool, which closes without saving.
        function.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(function.findViewById(R.id.splash_container));
        // An identity check: the editor still holds the very Bitmap it had before the tool opened.
        assertTrue(photo == EditorHost.photo(function));

        // With no tool open, back asks the leave question, just as the exit button does.
        function.onBackPressed();
        confirm("Leave the editor? Your changes will be lost.");
        assertTrue(function.isFinishing());
    }
}
