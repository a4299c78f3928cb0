/*
 * Drives the free-style collage screen end to end under Robolectric with native graphics. open()
 * adds test images through TestMedia, starts mode 4, answers the photo picker and waits for the
 * canvas; each test then clicks the menus and checks rendered pixels. Every interaction is
 * followed by settle(), so posted work and layout finish before the next check. Pixel colours are
 * read from getResultBitmap at the canvas size, so test coordinates are canvas pixels.
 */
package app.garlelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.lib_scrapbook.customview.layout.FreeView;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.common.ResourceLoader;
import dallavan.com.photoblender.utils.BitmapUtils;
import editor.lib.common.ResourceMap;

/**
 * The free-style screen as the home screen opens it: FunctionActivity with mode 4, photos picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GarleLixFragmentTest {

    private FunctionActivity function;
    private FreeView canvas;

    /**
     * Mode 4 with one photo of each colour picked (the picker's other slots empty), shown once
     * decoded. MainActivity's preload has filled ResourceMap.
     */
    private void open(int... colors) throws Exception {
        TestMedia.install();
        ResourceLoader.load();
        ArrayList<PhotoModel> picked = new ArrayList<>();
        // The picker result always has nine slots; the ones past the given colours stay null.
        for (int i = 0; i < 9; i++) {
            // Each photo gets its own id, 1000 + i, so no two collide.
            Uri uri = i < colors.length ? TestMedia.addImage("DCIM/Camera", colors[i], 1000 + i) : null;
            picked.add(uri == null ? null : new PhotoModel(ContentUris.parseId(uri), TestMedia.pathOf(uri)));
        }
        function = TestMedia.startMode(4);
        // Pops the picker intent that mode 4 started for a result.
        Intent pick = shadowOf(function).getNextStartedActivityForResult().intent;
        // Taken off the started activities too, where the next screen is looked for.
        shadowOf(function).getNextStartedActivity();
        shadowOf(function).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS, picked));
        // Done only once the canvas exists and holds one item per photo picked.
        TestMedia.waitUntil(() -> (canvas = function.findViewById(R.id.free_view)) != null
                && canvas.getStickerFreeCount() == colors.length);
        settle();
    }

    /**
     * Runs the posted work, delays and layout of the next half second.
     */
    private static void settle() {
        // With a paused main looper, this runs every task due within the next 500 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(int id) {
        function.findViewById(id).performClick();
        settle();
    }

    private void tapItem(int listId, int position) {
        RecyclerView list = function.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Goes through dispatchTouchEvent, so the view's own touch routing decides who gets the
        // event.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private int pixel(float x, float y) {
        // Renders at the canvas's own size so these coordinates match the touch ones.
        return canvas.getResultBitmap(canvas.getWidth(), canvas.getHeight()).getPixel((int) x, (int) y);
    }

    private int assetColor(String key, int index) {
        Bitmap asset = BitmapUtils.loadBitmap(function.getResources(), ResourceMap.get(key).get(index));
        // Takes the centre pixel of the asset, so a picture with plain edges still gives its own
        // colour.
        return asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2);
    }

    /**
     * The colours match within JPEG's error.
     */
    private static void assertNear(int expected, int actual) {
        // Alpha is not compared; the failure message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /**
     * The user picks this image in the chooser the blur menu opened.
     */
    private void pickBlurImage(Uri image) {
        click(R.id.free_menu_pick);
        Intent chooser = shadowOf(function).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser answers with the image as the Intent data.
        shadowOf(function).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        settle();
    }

    @Test
    public void twoPhotosAreLaidOutRandomRearrangesAndRatioSwitches() throws Exception {
        open(Color.RED, Color.BLUE);
        float w = canvas.getWidth(), h = canvas.getHeight();
        // The canvas starts square.
        assertEquals(w, h, 0);
        // The two photos sit side by side, red in the left half and blue in the right.
        assertNear(Color.RED, pixel(w / 4, h / 2));
        assertNear(Color.BLUE, pixel(3 * w / 4, h / 2));
        Bitmap before = canvas.getResultBitmap((int) w, (int) h);

        click(R.id.img_random);
        // A random arrangement is any compose index other than 0, and it must change the rendered
        // picture.
        assertNotEquals(0, canvas.getComposeIndex());
        assertFalse(before.sameAs(canvas.getResultBitmap((int) w, (int) h)));

        ImageView ratio = function.findViewById(R.id.img_free_scale);
        click(R.id.btn_scale);
        // One ratio click makes the canvas 4:5, with the height 1.25 times the width, and the icon
        // then offers the 1:1 ratio back.
        assertEquals(1.25f, canvas.getHeight() / (float) canvas.getWidth(), 0.01f);
        assertEquals(R.drawable.ic_ratio_press_11, shadowOf(ratio.getDrawable()).getCreatedFromResId());
        click(R.id.btn_scale);
        // A second click goes back to square.
        assertEquals(canvas.getWidth(), canvas.getHeight());
        assertEquals(R.drawable.ic_ratio_45, shadowOf(ratio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fivePhotosAreLaidOutAndTheLayoutMenuPicksAnArrangement() throws Exception {
        open(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA);
        float w = canvas.getWidth(), h = canvas.getHeight();
        // Three columns, two rows.
        assertNear(Color.RED, pixel(w / 6, h / 4));
        assertNear(Color.BLUE, pixel(5 * w / 6, h / 4));
        assertNear(Color.MAGENTA, pixel(w / 2, 3 * h / 4));

        click(R.id.free_btn_layout);
        assertEquals(6, ((RecyclerView) function.findViewById(R.id.free_menu_thumbs)).getAdapter().getItemCount());
        // Picks layout thumbnail 3 of the six.
        tapItem(R.id.free_menu_thumbs, 3);
        // The ring: the first photo on top.
        assertEquals(3, canvas.getComposeIndex());
        // A point 0.3 of the width above the centre is where the first photo sits on the ring.
        assertNear(Color.RED, pixel(w / 2, h / 2 - 0.3f * w));
        click(R.id.free_menu_cancel);
        assertEquals(View.VISIBLE, function.findViewById(R.id.topbar).getVisibility());
        // Cancel removes the menu and shows the top bar again.
        assertNull(function.findViewById(R.id.free_menu_thumbs));
    }

    @Test
    public void backgroundFrameAndBlurPreviewLiveOkKeepsCancelRestores() throws Exception {
        open(Color.RED, Color.BLUE);
        float w = canvas.getWidth(), h = canvas.getHeight();
        click(R.id.free_btn_bg);
        tapItem(R.id.free_menu_thumbs, 2);
        // Pixel (2, 2) is in the corner, where only background shows, and the preview uses the
        // tapped asset as it is.
        assertEquals(assetColor("bg_2", 0), pixel(2, 2));
        click(R.id.free_menu_cancel);
        // Cancel restores the white background that was kept before.
        assertEquals(Color.WHITE, pixel(2, 2));
        // OK without a tap keeps what was kept, not the cancelled preview.
        click(R.id.free_btn_bg);
        click(R.id.free_menu_ok);
        click(R.id.free_btn_bg);
        assertEquals(Color.WHITE, pixel(2, 2));
        tapItem(R.id.free_menu_thumbs, 3);
        click(R.id.free_menu_ok);
        // Tapped and then OK, bg_3 is now the kept background.
        assertEquals(assetColor("bg_3", 0), pixel(2, 2));

        // The border lies around each photo; the red one starts at 5% of the width.
        click(R.id.btn_frame);
        tapItem(R.id.free_menu_thumbs, 1);
        // 4% of the width is left of the red photo, inside its border.
        assertEquals(assetColor("border_1", 0), pixel(0.04f * w, h / 2));
        click(R.id.free_menu_cancel);
        click(R.id.btn_frame);
        click(R.id.free_menu_ok);
        click(R.id.btn_frame);
        click(R.id.free_menu_cancel);
        // OK with no border tapped keeps none, so the border area shows bg_3 again.
        assertEquals(assetColor("bg_3", 0), pixel(0.04f * w, h / 2));

        // The blur starts from the first photo; a picked image takes its place.
        click(R.id.btn_blur);
        // The first photo is red, so the blurred background's corner is red.
        assertNear(Color.RED, pixel(2, 2));
        pickBlurImage(TestMedia.addImage("DCIM/Camera", Color.GREEN, 3000));
        assertNear(Color.GREEN, pixel(2, 2));
        ImageView preview = function.findViewById(R.id.free_menu_preview);
        assertNear(Color.GREEN, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(2, 2));
        click(R.id.free_menu_ok);
        assertNear(Color.GREEN, pixel(2, 2));
        // OK closes the menu along with its preview.
        assertNull(function.findViewById(R.id.free_menu_preview));
        // The kept blur stays while the background menu opens, and its cancel brings it back.
        click(R.id.free_btn_bg);
        assertNear(Color.GREEN, pixel(2, 2));
        // A background preview while a blur is kept; cancelling must leave the blur rather than
        // white.
        tapItem(R.id.free_menu_thumbs, 2);
        click(R.id.free_menu_cancel);
        assertNear(Color.GREEN, pixel(2, 2));
    }

    @Test
    public void stickerIsAddedMovedAndDeletedAndFilterChangesThePhoto() throws Exception {
        open(Color.RED, Color.BLUE);
        float w = canvas.getWidth(), h = canvas.getHeight();
        // The colour the first sticker shows at its centre.
        int sticker = assetColor("sticker1", 0);
        click(R.id.btn_sticker);
        // The sticker is placed centred on the canvas.
        tapItem(R.id.free_menu_stickers, 0);
        click(R.id.free_menu_cancel);
        assertEquals(sticker, pixel(w / 2, h / 2));

        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(MotionEvent.ACTION_MOVE, w / 2, 3 * h / 4);
        touch(MotionEvent.ACTION_UP, w / 2, 3 * h / 4);
        // Dragging moved the sticker a quarter of the height down, uncovering white background at
        // the centre.
        assertEquals(Color.WHITE, pixel(w / 2, h / 2));
        assertEquals(sticker, pixel(w / 2, 3 * h / 4));
        // The delete handle, on the sticker's top right corner (a quarter of the canvas wide).
        touch(MotionEvent.ACTION_DOWN, w / 2 + w / 8, 3 * h / 4 - h / 8);
        assertEquals(Color.WHITE, pixel(w / 2, 3 * h / 4));

        click(R.id.btn_free_filter);
        // Filter with no photo chosen only shows a toast.
        assertEquals(function.getString(R.string.done_select), ShadowToast.getTextOfLatestToast());
        // A tap on the red photo selects it for the filter.
        touch(MotionEvent.ACTION_DOWN, w / 4, h / 2);
        click(R.id.btn_free_filter);
        // Filter item 1, then save.
        tapItem(R.id.filter_recycler, 1);
        click(R.id.btn_filter_save);
        // Mono: the red photo turns grey and the filter screen closes.
        TestMedia.waitUntil(() -> Color.red(pixel(w / 4, h / 2)) - Color.green(pixel(w / 4, h / 2)) < 10);
        settle();
        assertFalse(function.getSupportFragmentManager().findFragmentById(R.id.content_main_free) instanceof FilterFragment);
    }

    @Test
    public void saveOpensTheSaveScreenAndBackThenExitConfirmCloses() throws Exception {
        open(Color.RED, Color.BLUE);
        int w = canvas.getWidth(), h = canvas.getHeight();
        click(R.id.free_save);
        Bitmap saved = TestMedia.savedImage(function);
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        // The saved image keeps the canvas size and its red left half.
        assertNear(Color.RED, saved.getPixel(w / 4, h / 2));

        // Back closes an open menu and drops its preview; then it asks before leaving.
        click(R.id.free_btn_bg);
        tapItem(R.id.free_menu_thumbs, 2);
        function.onBackPressed();
        settle();
        // The first back closes the background menu and its preview, and the corner returns to
        // white.
        assertNull(function.findViewById(R.id.free_menu_thumbs));
        assertEquals(Color.WHITE, pixel(2, 2));
        function.onBackPressed();
        settle();
        // The second back shows the exit dialog under the tag "ExitDialog".
        DialogFragment exit = (DialogFragment) function.getSupportFragmentManager().findFragmentByTag("ExitDialog");
        exit.dismiss();
        settle();
        // Dismissing the dialog keeps the editor open.
        assertFalse(function.isFinishing());
        click(R.id.free_exit);
        exit = (DialogFragment) function.getSupportFragmentManager().findFragmentByTag("ExitDialog");
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(function.isFinishing());
    }

    @Test
    public void blurPercentSetsTheRadiusAndCancelGoesBackToTheKeptPercent() throws Exception {
        open(Color.RED, Color.BLUE);
        // A 400x400 picture, red on the left half and blue on the right.
        Bitmap halves = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(200, 0, 400, 400, blue);
        File file = new File(function.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Just left of the red|blue edge, in the blurred background above the photos.
        float x = canvas.getWidth() * 0.475f;
        click(R.id.btn_blur);
        pickBlurImage(Uri.fromFile(file));
        SeekBar seekBar = function.findViewById(R.id.free_menu_seek);
        seekBar.setProgress(0);
        // At 0% there is no blur, so this point is pure red with no blue.
        assertEquals(0, Color.blue(pixel(x, 2)));
        seekBar.setProgress(30);
        int blue30 = Color.blue(pixel(x, 2));
        seekBar.setProgress(100);
        int blue100 = Color.blue(pixel(x, 2));
        // More percent means a wider blur, which pulls more blue across the edge: 100 gives more
        // than 30.
        assertTrue(blue30 > 0 && blue100 > blue30);
        click(R.id.free_menu_ok);

        click(R.id.btn_blur);
        ((SeekBar) function.findViewById(R.id.free_menu_seek)).setProgress(30);
        click(R.id.free_menu_cancel);
        // Cancel brings back the percent kept with OK, 100, not the 30 that was tried.
        assertEquals(blue100, Color.blue(pixel(x, 2)));
        click(R.id.btn_scale);
        click(R.id.btn_scale);
        // Two ratio clicks, to 4:5 and back to 1:1, render the background again with the same kept
        // blur.
        assertEquals(blue100, Color.blue(pixel(x, 2)));
        // Opened again, the menu and the canvas start from the kept percent.
        click(R.id.btn_blur);
        // Reopened, the seek bar sits on the kept 100.
        assertEquals(100, ((SeekBar) function.findViewById(R.id.free_menu_seek)).getProgress());
        assertEquals(blue100, Color.blue(pixel(x, 2)));
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void ratioFitsTheWidthOnATallScreenAndRelaysThePhotos() throws Exception {
        open(Color.RED, Color.BLUE);
        // In this configuration the canvas is 320 pixels square, the full width.
        assertEquals(320, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        click(R.id.btn_scale);
        assertEquals(320, canvas.getWidth());
        // The 4:5 ratio keeps the 320 width and grows the height to 320 * 1.25 = 400.
        assertEquals(400, canvas.getHeight());
        assertNear(Color.RED, pixel(80, 200));
        assertNear(Color.BLUE, pixel(240, 200));
        // The photos are laid out again for the new size: red and blue halves at mid-height (y
        // 200), with white background at quarter height above them.
        assertEquals(Color.WHITE, pixel(80, 100));
    }
}
