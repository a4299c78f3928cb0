/*
 * Drives SquareFragment, the square editor of mode 2, through its menus and gestures on a 320 px
 * square. open preloads resources, picks EditorHost's photo and keeps the SquareView. shot draws
 * that view into a bitmap, so pixels can be read as they appear on screen. touch, drag, twist and
 * lift feed finger events to the layers over the square. The menus open in square_bottombar, where
 * menu() finds them. Each keeps its changes on its own save button and drops them on btn_close.
 * Tests read the view's matrix, overlay mode and tile state, its drawn pixels, and the 2048 px
 * saved file.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.common.ResourceLoader;
import dallavan.com.photoblender.custom.text.CollageView;
import dallavan.com.photoblender.custom.text.StickerItem;
import dallavan.com.photoblender.custom.text.TextItem;
import dallavan.com.photoblender.effectoptions.BlurFragment;
import dallavan.com.photoblender.sticker.StickerEditorFragment;
import dallavan.com.photoblender.text.BottomMenuFragment;

/**
 * The square editor as the home screen opens it: FunctionActivity with mode 2 and EditorHost's
 * photo (blue left half, red right half, green band on top) picked in the gallery. The screen is
 * 320 px wide, so the square is 320 px and the photo, upscaled to 320 x 200, fits it at y 60..260.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareFragmentTest {

    /**
     * Asset colours: PINK is the first background asset, FRAME_RED is frame 2's border.
     */
    private static final int PINK = 0xFFEC407A, FRAME_RED = 0xFFE53935;
    /**
     * Set by open and replaced where a test recreates the screen. Every helper reads the screen
     * through it.
     */
    private FunctionActivity function;
    /**
     * The view that draws the square. Tests read its matrix, overlay mode and tile geometry
     * directly.
     */
    private SquareFragment.SquareView square;
    /**
     * Event clock for touch. It rises by 20 ms per event, so each event in a gesture comes later
     * than the one before.
     */
    private long time;

    /**
     * Every test that reads the square must call this first, because it sets function and square.
     */
    private void open() throws Exception {
        // The home screen's preload of the frames, backgrounds and stickers.
        ResourceLoader.load();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The photo goes in as PNG bytes, the form a picked file would have.
        EditorHost.photo().compress(Bitmap.CompressFormat.PNG, 100, png);
        function = EditorHost.pick(2, png.toByteArray());
        // The SquareView is added to container_square only after loading, so the test waits for a
        // child before taking it.
        TestMedia.waitUntil(() -> function.findViewById(R.id.container_square) != null
                && ((ViewGroup) function.findViewById(R.id.container_square)).getChildCount() > 0);
        square = (SquareFragment.SquareView) ((ViewGroup) function.findViewById(R.id.container_square)).getChildAt(0);
    }

    private SquareFragment editor() {
        return (SquareFragment) function.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private Fragment menu() {
        return function.getSupportFragmentManager().findFragmentById(R.id.square_bottombar);
    }

    /**
     * The square as drawn on the screen.
     */
    private Bitmap shot() {
        // Drawn at the view's own size, 320 x 320, so bitmap coordinates are screen coordinates.
        Bitmap bitmap = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        square.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixel(int x, int y) {
        return shot().getPixel(x, y);
    }

    /**
     * The photo's corners (top-left, bottom-right) on the square.
     */
    private float[] photoRect() {
        // Corners (0, 0) and (baseWidth, baseHeight) of the untransformed photo. The matrix maps
        // them in place to the screen, so right after open they are (0, 60) and (320, 260).
        float[] points = {0, 0, square.baseWidth, square.baseHeight};
        square.imageMatrix.mapPoints(points);
        return points;
    }

    /**
     * A touch on the square's layers (the text and sticker layer over the square), one x, y pair
     * a finger.
     */
    private void touch(int action, float... xy) {
        // Each x, y pair is one finger, so count is half the array length. Pointer ids are 0, 1
        // and so on, in that order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Advanced before the event is built, so down time 0 always comes before every event time.
        time += 20;
        // One event carries every finger's position and is marked as from a touchscreen, so a
        // multi-finger gesture sees all pointers at once. It is sent to the collage view's parent,
        // so the sticker and text layer and the square beneath both get a chance to handle it.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        ((View) function.findViewById(R.id.collageview_square).getParent()).dispatchTouchEvent(event);
        // Lets any work the event posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float x, float y, float toX, float toY) {
        // Two moves, halfway and then at the end, so a handler that only acts on a move after the
        // down still covers the full distance.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * A first finger held at (x, y), and a second one that goes down and moves about it at the
     * given angles (degrees, clockwise on the screen) and distances.
     */
    private void twist(float x, float y, float[] degrees, float[] distances) {
        // The first finger goes down alone. The loop's first step adds the second finger as
        // pointer index 1, and later steps move it while the first stays at (x, y).
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < degrees.length; i++) {
            double angle = Math.toRadians(degrees[i]);
            // Angle 0 points right. Because screen y grows downwards, positive angles turn
            // clockwise.
            touch(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE,
                    x, y, x + distances[i] * (float) Math.cos(angle), y + distances[i] * (float) Math.sin(angle));
        }
    }

    private void lift(float x, float y) {
        // The second finger, index 1, lifts first, then the last one. Both stay at (x, y), so
        // nothing moves on release.
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The turn of the photo's top edge on the square, clockwise.
     */
    private float photoAngle() {
        float[] edge = {0, 0, square.baseWidth, 0};
        square.imageMatrix.mapPoints(edge);
        // Takes atan2 of the mapped top edge's rise over its run. A photo turned 30 degrees
        // clockwise gives 30, and a straight one gives 0.
        return (float) Math.toDegrees(Math.atan2(edge[3] - edge[1], edge[2] - edge[0]));
    }

    /**
     * Lets go of a seek bar at the value, as a drag ending there does.
     */
    private void release(int bar, int value) {
        SeekBar seekBar = function.findViewById(bar);
        // setProgress alone does not apply the change, because the menu acts when a drag ends. So
        // onStopTrackingTouch is called directly on the menu fragment, which is the bar's
        // listener.
        seekBar.setProgress(value);
        ((SeekBar.OnSeekBarChangeListener) menu()).onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the newest photo of MediaStore in the gallery the editor opened.
     */
    private void pickInGallery() throws Exception {
        // The gallery the editor started for a result. Building it from that intent and passing
        // its result back completes the round trip a user would make.
        Intent pick = shadowOf(function).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // The gallery fills its grid later, so the test waits until it lists two items.
        TestMedia.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the newest photo, the one addPhoto just put in.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(function).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts a photo of one colour into MediaStore, the newest there.
     */
    private static void addPhoto(int color, int width, int height) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "new.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // Inserted into DCIM/Camera through the content resolver, outside the app folder.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // DATE_ADDED is set after the write, to the current time, so this row sorts ahead of rows
        // added earlier.
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        resolver.update(uri, values, null, null);
    }

    /**
     * Red and blue both above 60 means the blue and red halves have blurred into each other;
     * neither half alone gives that.
     */
    private static boolean mixed(int color) {
        return Color.red(color) > 60 && Color.blue(color) > 60;
    }

    @Test
    public void theSquareShowsThePhotoOverItsBlurredCopyAndFitsOrFillsIt() throws Exception {
        open();
        // The photo's halves meet sharply; below it the blurred photo mixes them.
        assertTrue(EditorHost.near(pixel(150, 160), Color.BLUE));
        assertTrue(EditorHost.near(pixel(170, 160), Color.RED));
        assertTrue(mixed(pixel(160, 300)));

        TextView label = function.findViewById(R.id.tv_square);
        // The first click fills the square with the photo, so y 300 shows its sharp halves. The
        // second click brings back the fitted layout.
        EditorHost.click(function, R.id.btn_square_original);
        assertTrue(EditorHost.near(pixel(150, 300), Color.BLUE));
        assertTrue(EditorHost.near(pixel(170, 300), Color.RED));
        assertEquals("In square", label.getText().toString());
        EditorHost.click(function, R.id.btn_square_original);
        assertTrue(mixed(pixel(160, 300)));
        assertEquals("Original", label.getText().toString());
    }

    @Test
    public void aDragMovesAPinchScalesAndATwistTurnsThePhoto() throws Exception {
        open();
        drag(100, 160, 140, 190);
        // The drag moves the photo by (40, 30), so its top-left goes from (0, 60) to (40, 90).
        // Screen x 190 was x 150 before, still on the blue half.
        assertTrue(EditorHost.near(pixel(190, 200), Color.BLUE));
        float[] moved = photoRect();
        assertEquals(40, moved[0], 0.01f);
        assertEquals(90, moved[1], 0.01f);

        // The second finger moves away from the first: the photo grows about its centre.
        twist(160, 190, new float[]{0, 0, 0, 0, 0}, new float[]{200, 250, 300, 350, 400});
        lift(160, 190);
        float[] grown = photoRect();
        // The width has grown to more than 1.3 times 320 px.
        assertTrue(grown[2] - grown[0] > 1.3f * 320);
        // The sum of two opposite corners is twice the centre, so equal sums mean the centre did
        // not move.
        assertEquals(moved[0] + moved[2], grown[0] + grown[2], 0.5f);
        assertEquals(moved[1] + moved[3], grown[1] + grown[3], 0.5f);

        // The second finger turns 30 degrees clockwise about the first: so does the photo.
        twist(160, 190, new float[]{0, 10, 20, 30}, new float[]{100, 100, 100, 100});
        lift(160, 190);
        assertEquals(30, photoAngle(), 0.5f);
    }

    @Test
    public void popularPresetsChangeTheSquareAndSaveKeepsThem() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_popular);
        // The top bar hides while the popular menu is open and comes back on save.
        assertEquals(View.GONE, function.findViewById(R.id.square_topbar).getVisibility());
        // 0: a white square behind the photo; 1: the blurred photo again.
        EditorHost.tap(function, R.id.recycler_popular, 0);
        assertEquals(Color.WHITE, pixel(160, 300));
        EditorHost.tap(function, R.id.recycler_popular, 1);
        assertTrue(mixed(pixel(160, 300)));
        // 2: a white border with a shadow around the photo, off again on a second tap.
        EditorHost.tap(function, R.id.recycler_popular, 2);
        // x 4 falls in the border, so it is not blue. x 20 is back on the photo.
        assertFalse(EditorHost.near(pixel(4, 160), Color.BLUE));
        assertTrue(EditorHost.near(pixel(20, 160), Color.BLUE));
        EditorHost.tap(function, R.id.recycler_popular, 2);
        // The second tap removes the border, so x 4 is blue again.
        assertTrue(EditorHost.near(pixel(4, 160), Color.BLUE));
        // 3: nested copies of the photo, the green band of a smaller copy lower down.
        EditorHost.tap(function, R.id.recycler_popular, 3);
        // A smaller copy sits lower down, so its green band shows at y 103, below the main photo's
        // band near y 60.
        assertTrue(EditorHost.near(pixel(80, 103), Color.GREEN));
        // A second tap on item 3 turns the copies off before item 4 is tried.
        EditorHost.tap(function, R.id.recycler_popular, 3);
        // 4: the photo's edges fade into the blurred copy.
        EditorHost.tap(function, R.id.recycler_popular, 4);
        // Near the top edge the green band has faded: the pixel is not within 60 of pure green.
        assertFalse(EditorHost.near(pixel(80, 62), Color.GREEN, 60));

        EditorHost.click(function, R.id.btn_save_popular);
        assertNull(menu());
        assertEquals(View.VISIBLE, function.findViewById(R.id.square_topbar).getVisibility());
        // Saving keeps item 4's fade.
        assertFalse(EditorHost.near(pixel(80, 62), Color.GREEN, 60));
    }

    @Test
    public void theBlurLevelIsSavedOrRevertedAndAPickedPhotoBecomesTheBackground() throws Exception {
        open();
        // Saved to check the revert later. x 130 is on the blue side of the blurred background
        // below the photo.
        int before = pixel(130, 300);
        EditorHost.click(function, R.id.btn_square_blur);
        // The blur menu opens at 15.
        assertEquals(15, ((SeekBar) function.findViewById(R.id.square_blur_seekbar)).getProgress());
        release(R.id.square_blur_seekbar, 60);
        // Blurred more, the red half reaches further into the blue one; no tiles.
        int blurred = pixel(130, 300);
        // At 60, red at x 130 rises by more than 10, because red spreads further into the blue
        // side.
        assertTrue(Color.red(blurred) > Color.red(before) + 10);
        // MODE_PATTERN, not MODE_TILES: the blur alone adds no tiles.
        assertEquals(SquareFragment.SquareView.MODE_PATTERN, square.overlayMode);
        EditorHost.click(function, R.id.btn_close);
        assertNull(menu());
        // Close restores the exact earlier pixel, so the level set in the menu is dropped.
        assertEquals(before, pixel(130, 300));

        EditorHost.click(function, R.id.btn_square_blur);
        release(R.id.square_blur_seekbar, 60);
        EditorHost.click(function, R.id.btn_save_blur);
        assertNull(menu());
        assertEquals(blurred, pixel(130, 300));
        EditorHost.click(function, R.id.btn_square_blur);
        // Reopened after a save, the menu shows the saved 60 rather than 15.
        assertEquals(60, ((SeekBar) function.findViewById(R.id.square_blur_seekbar)).getProgress());

        // A tap on the preview picks a new photo for the background.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The gallery reads MediaStore, which needs the permission granted just above. The pink 64
        // x 64 photo becomes the newest there.
        addPhoto(PINK, 64, 64);
        function.findViewById(R.id.img_square_preview).performClick();
        pickInGallery();
        // The picked pink photo now fills the background, and the blur menu stays open.
        assertTrue(EditorHost.near(pixel(160, 300), PINK));
        assertTrue(menu() instanceof BlurFragment);
    }

    @Test
    public void aBackgroundIsAnAssetOrAPickedPhotoCroppedSquare() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_bg);
        // Item 1 is the first background asset, a pink one.
        EditorHost.tap(function, R.id.recycler_square_bg, 1);
        assertTrue(EditorHost.near(pixel(160, 300), PINK));

        // Item 0 picks a photo and crops it 1:1 first.
        addPhoto(Color.YELLOW, 128, 64);
        // The yellow photo is 128 x 64, not square, so picking it through item 0 leads to a 1:1
        // crop.
        EditorHost.tap(function, R.id.recycler_square_bg, 0);
        pickInGallery();
        // The picked photo goes first to FrameRectFragment, the crop screen. Its save returns to
        // SquareFragment.
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof FrameRectFragment);
        EditorHost.click(function, R.id.btn_save);
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SquareFragment);
        assertTrue(EditorHost.near(pixel(160, 300), Color.YELLOW));
        // The editor's background bitmap, read by reflection, has equal sides after the crop.
        Bitmap background = ReflectionHelpers.getField(editor(), "mWorkBitmap");
        assertEquals(background.getWidth(), background.getHeight());

        EditorHost.click(function, R.id.btn_save_sbg);
        // Saving the background menu closes it and keeps the yellow.
        assertNull(menu());
        assertTrue(EditorHost.near(pixel(160, 300), Color.YELLOW));
    }

    @Test
    public void cascadeShowsTilesWhoseCountIsSavedOrReverted() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_cascade);
        // Opening cascade switches to tiles and starts with 4 of them.
        assertEquals(SquareFragment.SquareView.MODE_TILES, square.overlayMode);
        assertEquals(4, square.tileCount);
        ((SeekBar) function.findViewById(R.id.seekbar_scount)).setProgress(1);
        // The tile count is the bar's progress plus one, applied at once with no release: progress
        // 1 gives 2 tiles, progress 3 gives 4.
        assertEquals(2, square.tileCount);
        // The cascade's blur bar, like the blur menu's, applies on release.
        release(R.id.seekbar_sblur, 40);
        EditorHost.click(function, R.id.btn_save_square_cascade);
        assertNull(menu());

        EditorHost.click(function, R.id.btn_square_cascade);
        // Reopened after the save, both bars show the saved 40 and 1.
        assertEquals(40, ((SeekBar) function.findViewById(R.id.seekbar_sblur)).getProgress());
        assertEquals(1, ((SeekBar) function.findViewById(R.id.seekbar_scount)).getProgress());
        ((SeekBar) function.findViewById(R.id.seekbar_scount)).setProgress(3);
        assertEquals(4, square.tileCount);
        EditorHost.click(function, R.id.btn_close);
        assertNull(menu());
        // Close drops the unsaved 4 and goes back to the saved 2.
        assertEquals(2, square.tileCount);
    }

    @Test
    public void aFrameFollowsThePhotoAndIsSavedOrReverted() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_frame);
        RecyclerView frames = function.findViewById(R.id.recycler_square_frame);
        // Item 0 is selected when the frame menu first opens.
        assertTrue(frames.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // Frame 2 is a red border, stretched over the photo.
        EditorHost.tap(function, R.id.recycler_square_frame, 2);
        // x 5 lies on the border's left side, over the photo's left edge.
        assertTrue(EditorHost.near(pixel(5, 160), FRAME_RED));
        EditorHost.click(function, R.id.btn_save_square_frame);
        assertNull(menu());
        drag(100, 160, 140, 190);
        // The photo moved 40 px right and 30 px down, and the frame moved with it, so the border
        // is now at x 45.
        assertTrue(EditorHost.near(pixel(45, 190), FRAME_RED));

        EditorHost.click(function, R.id.btn_square_frame);
        frames = function.findViewById(R.id.recycler_square_frame);
        // Reopening marks the saved frame 2 as selected.
        assertTrue(frames.findViewHolderForAdapterPosition(2).itemView.isSelected());
        EditorHost.tap(function, R.id.recycler_square_frame, 1);
        // Frame 1 draws white at that point.
        assertEquals(Color.WHITE, pixel(45, 190));
        EditorHost.click(function, R.id.btn_close);
        // Close goes back to the saved red frame.
        assertTrue(EditorHost.near(pixel(45, 190), FRAME_RED));
    }

    @Test
    public void anOpenFrameMenuClosesWhenTheScreenIsRecreated() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_frame);
        // Recreated by the system, as after a configuration change.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(function), "controller");
        // recreate replaces the activity, so the controller is read from the shadow to reach the
        // new instance afterwards.
        function.recreate();
        function = (FunctionActivity) controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // No menu comes back into square_bottombar after the recreation.
        assertNull(menu());
    }

    @Test
    public void filterAndOverlayApplyToThePhoto() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_filter);
        // The filter screen goes into content_square, over the square, and the editor stays in
        // content_main.
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_square) instanceof FilterFragment);
        // Mono.
        EditorHost.tap(function, R.id.filter_recycler, 1);
        EditorHost.click(function, R.id.btn_filter_save);
        // The filter's fragment is removed later, so the test waits for content_square to empty.
        TestMedia.waitUntil(() -> function.getSupportFragmentManager().findFragmentById(R.id.content_square) == null);
        int grey = pixel(200, 160);
        // Red, green and blue are within 2 of each other: the mono filter turned the photo grey.
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.red(grey), Color.blue(grey), 2);

        // The overlay "light" (orange) blends into the photo.
        EditorHost.click(function, R.id.btn_square_tools);
        EditorHost.tap(function, R.id.overlay_recycler, 3);
        EditorHost.click(function, R.id.btn_overlay_save);
        // The overlay editor replaces the square editor in content_main. The wait ends when
        // SquareFragment is back.
        TestMedia.waitUntil(() -> function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SquareFragment);
        int blended = pixel(200, 160);
        // Red rises more than 20 above the grey and passes blue by more than 20.
        assertTrue(Color.red(blended) > Color.red(grey) + 20);
        assertTrue(Color.red(blended) > Color.blue(blended) + 20);
    }

    @Test
    public void stickersAndTextsAreAddedEditedAndHoldThePhotoStill() throws Exception {
        open();
        CollageView layer = function.findViewById(R.id.collageview_square);
        EditorHost.click(function, R.id.btn_square_sticker);
        // While the sticker menu is open the photo stays where it is.
        float[] before = photoRect();
        // With the sticker menu open, this drag must leave the photo's corners exactly where they
        // were.
        drag(100, 160, 140, 190);
        assertEquals(before[0], photoRect()[0], 0);
        EditorHost.tap(function, R.id.sticker_rview, 0);
        // Picks category 0, then sticker 1 in it. Choosing it closes the menu and adds the sticker
        // as the layer's first item.
        EditorHost.tap(function, R.id.rv_sticker_child, 1);
        StickerItem sticker = (StickerItem) layer.getListItem().get(0);
        assertNull(menu());
        // A tap at the square's centre, where the new sticker lies, opens its editor.
        touch(MotionEvent.ACTION_DOWN, 160, 160);
        touch(MotionEvent.ACTION_UP, 160, 160);
        assertTrue(menu() instanceof StickerEditorFragment);
        float left = sticker.getCorners()[0];
        EditorHost.tap(function, R.id.editer_rview, 3);
        // Editor item 3 moves the sticker 5 px to the right.
        assertEquals(left + 5, sticker.getCorners()[0], 0.01f);
        EditorHost.click(function, R.id.btn_done);
        assertNull(menu());

        EditorHost.click(function, R.id.btn_square_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("Hi");
        EditorHost.click(function, R.id.btn_save_input);
        TextItem text = (TextItem) layer.getCurrentItem();
        assertEquals("Hi", text.getText());
        // A new text starts in 0xFF2196F3 and opens BottomMenuFragment.
        assertEquals(0xFF2196F3, text.getPaintSettings().getColor());
        assertTrue(menu() instanceof BottomMenuFragment);
        EditorHost.click(function, R.id.btn_text_color);
        EditorHost.tap(function, R.id.recycle_view, 2);
        // Colour item 2 sets 0xFFF44336.
        assertEquals(0xFFF44336, text.getPaintSettings().getColor());
        EditorHost.click(function, R.id.btn_text_close);
        assertNull(menu());
        // The layer now holds the sticker and the text.
        assertEquals(2, layer.getListItem().size());
    }

    @Test
    public void saveWritesTheWholeSquareAndTheSaveScreenShowsIt() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_frame);
        EditorHost.tap(function, R.id.recycler_square_frame, 2);
        EditorHost.click(function, R.id.btn_save_square_frame);
        EditorHost.click(function, R.id.btn_square_cascade);
        EditorHost.click(function, R.id.btn_save_square_cascade);
        EditorHost.click(function, R.id.btn_square_sticker);
        EditorHost.tap(function, R.id.sticker_rview, 0);
        EditorHost.tap(function, R.id.rv_sticker_child, 1);
        EditorHost.click(function, R.id.btn_square_text);
        ((EditText) function.findViewById(R.id.txt_input)).setText("Hi");
        EditorHost.click(function, R.id.btn_save_input);
        // The text dragged by its lower right corner (its upper left one deletes it) to the
        // top-left of the square.
        float[] corners = ((CollageView) function.findViewById(R.id.collageview_square)).getCurrentItem().getCorners();
        // The press lands 2 px inside the corner held in corners 4 and 5, so it falls within the
        // item's area.
        touch(MotionEvent.ACTION_DOWN, corners[4] - 2, corners[5] - 2);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        touch(MotionEvent.ACTION_UP, 60, 40);
        EditorHost.click(function, R.id.btn_text_close);
        // The screen as drawn before saving, kept to compare with the file.
        Bitmap screen = shot();

        EditorHost.click(function, R.id.btn_square_save);
        Bitmap saved = TestMedia.savedImage(function);
        // The square at 2048 px: the tiles of the background, the photo, the frame, the sticker
        // and the text on top where they are on the screen.
        assertEquals(2048, saved.getWidth());
        assertEquals(2048, saved.getHeight());
        // The scale is 6.4: a screen coordinate times this gives the same place in the saved file.
        float scale = 2048 / 320f;
        // Points on the tiled background, the photo and the frame. Each must match the screen
        // within 24.
        int[][] points = {{160, 24}, {100, 160}, {5, 160}};
        for (int[] p : points) {
            assertTrue(EditorHost.near(saved.getPixel((int) (p[0] * scale), (int) (p[1] * scale)), screen.getPixel(p[0], p[1]), 24));
        }
        // The square's centre, under the sticker, has the sticker's colour.
        assertTrue(EditorHost.near(saved.getPixel((int) (160 * scale), (int) (160 * scale)), 0xFFE52D2D, 24));
        int text = 0;
        // Scans the part of the file that matches the screen's top-left 80 x 60, every fourth
        // pixel each way. It counts pixels near the text colour; more than 20 shows the text was
        // drawn there.
        for (int x = 0; x < 80 * scale; x += 4) {
            for (int y = 0; y < 60 * scale; y += 4) {
                text += EditorHost.near(saved.getPixel(x, y), 0xFF2196F3, 40) ? 1 : 0;
            }
        }
        assertTrue(text > 20);
    }

    @Test
    public void exitAndBackCloseTheOpenMenuThenAskToLeave() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_sticker);
        // Exit with a menu open only closes the menu.
        EditorHost.click(function, R.id.btn_square_exit);
        assertNull(menu());
        EditorHost.click(function, R.id.btn_square_popular);
        function.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back likewise closes an open menu first and shows the top bar again.
        assertNull(menu());
        assertEquals(View.VISIBLE, function.findViewById(R.id.square_topbar).getVisibility());
        // The text screen over the editor goes back to it.
        EditorHost.click(function, R.id.btn_square_text);
        // Back from the text input screen returns to SquareFragment in content_main.
        function.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(function.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof SquareFragment);

        function.onBackPressed();
        // With nothing open, back raises the leave question, and its positive button finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(function.isFinishing());
    }

    @Test
    public void anUnreadablePhotoToastsAndClosesTheEditor() throws Exception {
        // As in the Blur editor, unreadable bytes give the toast and close the screen.
        function = EditorHost.pick(2, "not a photo".getBytes());
        TestMedia.waitUntil(function::isFinishing);
        assertEquals("Can't load this image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTwistSnapsToRightAnglesWithGuidesWhileTheFingersAreDown() throws Exception {
        open();
        // 3 degrees from straight: held straight, the guides through the photo's centre drawn.
        twist(160, 160, new float[]{0, 3}, new float[]{100, 100});
        // More than 30 white pixels down column 160, the photo's centre, count as the guides being
        // drawn.
        assertEquals(0, photoAngle(), 0.01f);
        assertTrue(whiteOnColumn(160) > 30);
        // On to 87 degrees: it lands on 90 exactly.
        for (float degrees : new float[]{45, 87}) {
            double angle = Math.toRadians(degrees);
            touch(MotionEvent.ACTION_MOVE, 160, 160, 160 + 100 * (float) Math.cos(angle), 160 + 100 * (float) Math.sin(angle));
        }
        assertEquals(90, photoAngle(), 0.01f);
        assertTrue(whiteOnColumn(160) > 30);
        lift(160, 160);
        // Once the fingers lift, the guides go: no white pixel is left in the column.
        assertEquals(0, whiteOnColumn(160));
    }

    /**
     * Counts exactly white pixels down one column of the drawn square.
     */
    private int whiteOnColumn(int x) {
        Bitmap bitmap = shot();
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            count += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
        }
        return count;
    }

    @Test
    public void fitAndFillReplaceThePanZoomAndTurn() throws Exception {
        open();
        drag(100, 160, 140, 190);
        twist(160, 190, new float[]{0, 10, 20}, new float[]{200, 250, 250});
        lift(160, 190);
        // Whatever pan, zoom and turn came before, the first click fills the square and the second
        // fits the photo.
        EditorHost.click(function, R.id.btn_square_original);
        // Filled: the photo's height is the square's, centred across.
        float[] rect = photoRect();
        // Filled, the height is 320, so the 320 x 200 photo's ratio of 1.6 makes it 512 wide. x
        // then runs from (320 - 512) / 2 = -96 to 416.
        assertEquals(-96, rect[0], 0.01f);
        assertEquals(0, rect[1], 0.01f);
        assertEquals(416, rect[2], 0.01f);
        assertEquals(320, rect[3], 0.01f);
        EditorHost.click(function, R.id.btn_square_original);
        // Fitted: the photo's width is the square's, centred down.
        rect = photoRect();
        // Fitted, the photo is 320 x 200, so y runs from (320 - 200) / 2 = 60 to 260.
        assertEquals(0, rect[0], 0.01f);
        assertEquals(60, rect[1], 0.01f);
        assertEquals(320, rect[2], 0.01f);
        assertEquals(260, rect[3], 0.01f);
    }

    @Test
    public void cascadeTilesNestInEqualStepsAndShowTheMiddleOfTheBlurredPhoto() throws Exception {
        open();
        EditorHost.click(function, R.id.btn_square_cascade);
        for (int count = 0; count <= 3; count++) {
            ((SeekBar) function.findViewById(R.id.seekbar_scount)).setProgress(count);
            // tileRects are computed when the square is drawn, so a shot is taken before they are
            // read.
            shot();
            // Tile c of n is inset by (c + 1) / (n + 1) of a quarter of the square on each side.
            int tiles = count + 1;
            for (int c = 0; c < tiles; c++) {
                // With 2 tiles the insets are 80 / 3, about 26.67, and 160 / 3, about 53.33, each
                // tile nested inside the last.
                float inset = 80f * (c + 1) / (tiles + 1);
                assertEquals(inset, square.tileRects[c].left, 0.01f);
                assertEquals(inset, square.tileRects[c].top, 0.01f);
                assertEquals(320 - inset, square.tileRects[c].right, 0.01f);
                assertEquals(320 - inset, square.tileRects[c].bottom, 0.01f);
            }
        }
        // The middle square of the 320 x 200 blurred photo.
        assertEquals(60, square.clipRect.left);
        assertEquals(0, square.clipRect.top);
        assertEquals(260, square.clipRect.right);
        assertEquals(200, square.clipRect.bottom);
    }
}
