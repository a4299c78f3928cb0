/*
 * Robolectric tests with native graphics that drive the template collage end to end. Each opens
 * the template home of FunctionActivity mode 1, picks a template from the page whose item count
 * matches a group, fills slots through a real GalleryActivity built from the intent the collage
 * started, then works the bottom menus and touches on the CollageView and checks colours as the
 * collage draws them. setUp adds a red and then a blue image, and the picks rely on blue being
 * listed first. The helpers share the activity and collage fields, and every step runs the main
 * looper with idle before the next one looks.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.CollageView;
import com.lib.collageview.sticker.text.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.editormenu.EditorMenuFragment;
import dallavan.com.photoblender.editormenu.HomeFragment;
import dallavan.com.photoblender.editormenu.MenuListFragment;
import dallavan.com.photoblender.editormenu.MenuParentFragment;
import dallavan.com.photoblender.fragment.editormenu.text.TextEditorFragment;
import dallavan.com.photoblender.helper.TemplateHelper;

/**
 * The template collage as the studio's create-new button opens it (FunctionActivity, mode 1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFragmentTest {

    /**
     * activity is set when the mode starts and collage when a template is picked; every helper
     * below reads them, so a template must be open first.
     */
    private FunctionActivity activity;
    private CollageView collage;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        TestMedia.addImage("DCIM/Camera", Color.RED, 1000);
        TestMedia.addImage("DCIM/Camera", Color.BLUE, 2000);
    }

    /**
     * Runs all main-looper work that is queued or falls due within 500 ms.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Home of templates, the tab of a group (4369 grids), then the template at position.
     */
    private void openTemplate(int type, int position) {
        activity = TestMedia.startMode(1);
        idle();
        pickTemplate(type, position);
    }

    /**
     * Finds the group's page by its item count rather than by tab index, so it does not depend on
     * which pager child holds which tab.
     */
    private void pickTemplate(int type, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = pager.getChildAt(i).findViewById(R.id.recycle_view);
            if (page.getAdapter().getItemCount() == TemplateHelper.getCount(type)) {
                grid = page;
            }
        }
        // findViewHolderForAdapterPosition only returns laid-out cells, so the template must be on
        // screen; the click goes to its frame_item.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frame_item).performClick();
        idle();
        // The collage view only exists once the picked template's fragment is in place, after
        // idle.
        collage = activity.findViewById(R.id.collageview);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment bottomMenu() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
    }

    /**
     * Events go through dispatchTouchEvent, so the collage's own interception and its child views
     * see them as a user's would; down and event time are both now.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A single move jumps straight to the end point before the up.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /**
     * Slot bounds are in the collage's own coordinates, the space these touch events use.
     */
    private void tapSlot(int slot) {
        RectF bounds = collage.getPhotoViewList().get(slot).getBounds();
        touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
        idle();
    }

    /**
     * Taps an empty slot and picks the gallery's photos at these positions (newest first: blue,
     * red) into the slots from there.
     */
    private void pickPhotos(int slot, int... positions) throws Exception {
        tapSlot(slot);
        // The collage started the gallery for a result; Robolectric only records that, so the test
        // builds the gallery from the intent and feeds the result back itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Between activities the intent travels as a parcel.
        Parcel parcel = Parcel.obtain();
        pick.writeToParcel(parcel, 0);
        // Rewinds after the write so createFromParcel reads from the start; the round trip shows
        // the picker's extras survive being parcelled.
        parcel.setDataPosition(0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.rv_gallery);
        // Positions 0 and 1 can be clicked only once both are listed.
        TestMedia.waitUntil(() -> photos.getAdapter().getItemCount() >= 2);
        for (int position : positions) {
            photos.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        // The picks may already have finished the gallery; only if not is done pressed.
        if (!gallery.isFinishing()) {
            gallery.findViewById(R.id.btn_done).performClick();
        }
        // Delivers the gallery's result code and data as onActivityResult would receive them.
        shadowOf(activity).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Picks fill slots in order from the tapped one, so the last filled is slot +
        // positions.length - 1: pickPhotos(0, 0, 1) waits on slot 1, pickPhotos(0, 0) on slot 0.
        TestMedia.waitUntil(() -> !collage.getPhotoViewList().get(slot + positions.length - 1).isEmpty());
    }

    /**
     * The collage's colour at a point, as drawn.
     */
    private int pixel(float x, float y) {
        // Draws the whole collage into a fresh bitmap on each call, so stickers and borders are
        // included; coordinates are rounded to whole pixels.
        Bitmap bitmap = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(bitmap));
        return bitmap.getPixel(Math.round(x), Math.round(y));
    }

    private int slotPixel(int slot) {
        RectF bounds = collage.getPhotoViewList().get(slot).getBounds();
        return pixel(bounds.centerX(), bounds.centerY());
    }

    /**
     * Red, green and blue may each differ by up to 15, alpha is ignored, and a failure shows both
     * colours in hex.
     */
    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 16);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 16);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void templateOpensEmptySlotsThatThePickerFillsAndDragSwaps() throws Exception {
        openTemplate(4369, 0);
        assertEquals("Photo Collage", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(bottomMenu() instanceof MenuParentFragment);
        // The first template of group 4369 has two slots, both empty.
        assertEquals(2, collage.getPhotoViewList().size());
        assertTrue(collage.getPhotoViewList().get(0).isEmpty());

        pickPhotos(0, 0, 1);
        // Blue, gallery position 0, goes to slot 0 and red to slot 1.
        assertColor(Color.BLUE, slotPixel(0));
        assertColor(Color.RED, slotPixel(1));

        RectF first = collage.getPhotoViewList().get(0).getBounds();
        RectF second = collage.getPhotoViewList().get(1).getBounds();
        drag(first.centerX(), first.centerY(), second.centerX(), second.centerY());
        assertColor(Color.RED, slotPixel(0));
        assertColor(Color.BLUE, slotPixel(1));
    }

    /**
     * Scrolls first because only laid-out cells have a view holder, and idles so that layout runs.
     */
    private void tapItem(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void selectTab(int tabLayoutId, int position) {
        ((TabLayout) activity.findViewById(tabLayoutId)).getTabAt(position).select();
        idle();
    }

    /**
     * Taps the swatch at index of the colour picker in the open panel.
     */
    private void pickColor(int index) {
        // The swatches sit two ViewGroups below the picker container; index counts among them.
        ViewGroup picker = activity.findViewById(R.id.container_color_picker);
        ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /**
     * The colours down the middle of the gap between the two slots.
     */
    private Set<Integer> gapColors() {
        Set<Integer> colors = new HashSet<>();
        // x is halfway between slot 0's right edge and slot 1's left; only the middle half of the
        // height is sampled.
        float x = (collage.getPhotoViewList().get(0).getBounds().right + collage.getPhotoViewList().get(1).getBounds().left) / 2;
        for (int y = collage.getHeight() / 4; y < collage.getHeight() * 3 / 4; y++) {
            // OR with 0x0F0F0F sets the low four bits of each channel so near colours collapse
            // into one: pure red reads FFFF0F0F and white stays FFFFFFFF.
            colors.add(pixel(x, y) | 0x0F0F0F);
        }
        return colors;
    }

    @Test
    public void templateMenuPutsThePhotosInTheSlotsOfAnotherTemplate() throws Exception {
        openTemplate(4369, 0);
        pickPhotos(0, 0, 1);
        // The template menu lists the templates with the same slot count, two here; the second
        // stacks one wide slot above another.
        click(R.id.btn_template);
        RecyclerView sameCount = activity.findViewById(R.id.sub_list);
        assertEquals(2, sameCount.getAdapter().getItemCount());
        sameCount.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frame_item).performClick();
        idle();

        RectF top = collage.getPhotoViewList().get(0).getBounds();
        RectF bottom = collage.getPhotoViewList().get(1).getBounds();
        // Stacked and wide, with each photo kept in its slot: blue still first.
        assertTrue(top.bottom <= bottom.top && top.width() > top.height());
        assertColor(Color.BLUE, slotPixel(0));
        assertColor(Color.RED, slotPixel(1));
    }

    @Test
    public void frameEditorChangesFrameBackgroundRatioMarginAndCorners() throws Exception {
        openTemplate(4369, 0);
        pickPhotos(0, 0, 1);
        click(R.id.btn_edit);
        // Tab 3 holds the margin slider; at 50 the gap opens wide enough to sample and shows plain
        // white.
        selectTab(R.id.tab_layout_editor, 3);
        ((SeekBar) activity.findViewById(R.id.discreteMargin)).setProgress(50);
        idle();
        assertEquals(Collections.singleton(0xFFFFFFFF), gapColors());

        selectTab(R.id.tab_layout_editor, 0);
        // Swatch 5 fills the frame in red, which after masking reads FFFF0F0F.
        pickColor(5);
        assertEquals(Collections.singleton(0xFFFF0F0F), gapColors());
        tapItem(R.id.listFramePattern, 1);
        // The pattern's red dots on white.
        assertTrue(gapColors().containsAll(Arrays.asList(0xFFFFFFFF, 0xFFEF3F3F)));
        // Pattern 0 is tapped afterwards, as the next check needs a single colour in the gap
        // again.
        tapItem(R.id.listFramePattern, 0);

        selectTab(R.id.tab_layout_editor, 1);
        // Swatch 9 of the background reads FFFFFF0F: full red and green, blue under 16.
        pickColor(9);
        assertEquals(Collections.singleton(0xFFFFFF0F), gapColors());
        tapItem(R.id.listBackgroundEditor, 1);
        // A background image gives white plus at least one other colour.
        assertTrue(gapColors().contains(0xFFFFFFFF) && gapColors().size() > 1);

        selectTab(R.id.tab_layout_editor, 2);
        tapItem(R.id.rv_ratios, 3);
        assertEquals(0.75, (double) collage.getWidth() / collage.getHeight(), 0.02);

        selectTab(R.id.tab_layout_editor, 3);
        // Two pixels in from slot 0's top-left corner is blue while corners are square; the bounds
        // are read before the change, and rounding at 50 cuts that pixel so blue falls under 200.
        RectF slot = collage.getPhotoViewList().get(0).getBounds();
        assertColor(Color.BLUE, pixel(slot.left + 2, slot.top + 2));
        ((SeekBar) activity.findViewById(R.id.discreteRoundConner)).setProgress(50);
        idle();
        assertTrue(Color.blue(pixel(slot.left + 2, slot.top + 2)) < 200);
    }

    /**
     * Opens the template at position with, in its first slot and selected, a photo 64 pixels high
     * whose left half is red and right half green (the blue photo goes in the second slot).
     */
    private void openTwoTonePhoto(int width, int position) throws Exception {
        // Registered as a red image, then its stream is overwritten with the two-tone PNG; the
        // gallery lists it at position 0, ahead of the blue one.
        Uri uri = TestMedia.addImage("DCIM/Camera", Color.RED, 3000);
        Bitmap bitmap = Bitmap.createBitmap(width, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip restricts drawColor to the right half, x from width / 2 to width: 32 to 64 for
        // width 64.
        canvas.clipRect(width / 2, 0, width, 64);
        canvas.drawColor(Color.GREEN);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openTemplate(4369, position);
        pickPhotos(0, 0, 1);
        // Selecting slot 0 opens its slot menu.
        tapSlot(0);
    }

    /**
     * fx and fy are fractions of the slot's width and height, so the same point is sampled
     * whatever size the template gives.
     */
    private int slotPixel(int slot, float fx, float fy) {
        RectF b = collage.getPhotoViewList().get(slot).getBounds();
        return pixel(b.left + fx * b.width(), b.top + fy * b.height());
    }

    @Test
    public void slotToolsChangeTheSelectedSlot() throws Exception {
        openTwoTonePhoto(64, 0);
        assertTrue(bottomMenu() instanceof EditorMenuFragment);
        assertColor(Color.RED, slotPixel(0, 0.2f, 0.5f));
        assertColor(Color.GREEN, slotPixel(0, 0.8f, 0.5f));

        tapItem(R.id.listEditor, 3); // mirror
        // Mirroring swaps the halves: green now on the left.
        assertColor(Color.GREEN, slotPixel(0, 0.2f, 0.5f));
        tapItem(R.id.listEditor, 2); // rotate: the green left half goes to the top
        assertColor(Color.GREEN, slotPixel(0, 0.5f, 0.3f));
        assertColor(Color.RED, slotPixel(0, 0.5f, 0.7f));
        tapItem(R.id.listEditor, 6); // down: the photo has no spare above, it stays
        assertColor(Color.GREEN, slotPixel(0, 0.5f, 0.02f));

        tapItem(R.id.listEditor, 4); // border
        pickColor(9);
        RectF slot = collage.getPhotoViewList().get(0).getBounds();
        // One pixel in from the slot's left edge at mid-height lies on the border, which swatch 9
        // paints yellow.
        int border = pixel(slot.left + 1, slot.centerY());
        assertTrue(Integer.toHexString(border), Color.red(border) > 150 && Color.green(border) > 150 && Color.blue(border) < 64);
        tapItem(R.id.recycle_view_backgound, 1);
        // Border background 1 is set as a shader on the border paint rather than a plain colour.
        assertNotNull(collage.getPhotoViewList().get(0).getBorderPaint().getShader());
        // ivExpand closes the border panel and brings back the slot menu.
        click(R.id.ivExpand);
        assertTrue(bottomMenu() instanceof EditorMenuFragment);

        tapItem(R.id.listEditor, 1); // filter: the result comes back as a sticker
        activity.findViewById(R.id.btn_filter_save).performClick();
        // The filtered photo arrives later as a sticker; once it does, idle lets the filter
        // fragment go and the collage is back in content_main.
        TestMedia.waitUntil(() -> collage.getStickerViewList().size() == 1);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FilterFragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof CollageFragment);

        // Deleting slot 1 leaves it empty, drawn in E0E0E0, and since no slot stays selected the
        // bottom menu returns to the menu bar.
        tapSlot(1);
        tapItem(R.id.listEditor, 7); // delete
        assertTrue(collage.getPhotoViewList().get(1).isEmpty());
        assertColor(0xFFE0E0E0, slotPixel(1));
        assertTrue(bottomMenu() instanceof MenuParentFragment);

        tapSlot(0);
        tapItem(R.id.listEditor, 0); // replace
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // Replace opens the gallery with EXTRA_CURRENT_INDEX_SELECTED 0, the selected slot; the
        // default -1 would show it missing.
        assertEquals(0, pick.getIntExtra(GalleryActivity.EXTRA_CURRENT_INDEX_SELECTED, -1));
    }

    /**
     * Enters text in ed_input and confirms with btn_ok, for both adding and editing.
     */
    private void typeText(String text) {
        ((EditText) activity.findViewById(R.id.ed_input)).setText(text);
        click(R.id.btn_ok);
    }

    private void tapAt(float[] point) {
        touch(MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(MotionEvent.ACTION_UP, point[0], point[1]);
        idle();
    }

    @Test
    public void textIsAddedStyledAndEdited() throws Exception {
        openTemplate(4369, 0);
        click(R.id.btn_collage_text);
        typeText("Hello");
        // The new text is the current sticker, edited from TextEditorFragment.
        TextSticker sticker = (TextSticker) collage.getCurrentSticker();
        assertEquals("Hello", sticker.getText());
        assertTrue(bottomMenu() instanceof TextEditorFragment);

        selectTab(R.id.tab_layout_text, 0);
        tapItem(R.id.listFont, 1);
        assertEquals(Typeface.SERIF, sticker.getTextPaint().getTypeface());
        selectTab(R.id.tab_layout_text, 1);
        tapItem(R.id.recycle_view_backgound, 3);
        assertEquals(0xFFF44336, sticker.getTextPaint().getColor());
        // The width is taken before the size slider moves; at 40 it must grow by more than half.
        float width = sticker.getContentWidth();
        selectTab(R.id.tab_layout_text, 2);
        ((SeekBar) activity.findViewById(R.id.sb_size_text)).setProgress(40);
        assertTrue(sticker.getContentWidth() > width * 1.5);
        // The text is drawn in its colour at the middle of the collage.
        float[] center = sticker.getCenter();
        assertColor(0xFFF44336, pixel(center[0], center[1]));

        // A double tap asks for new text.
        tapAt(center);
        // Two taps at the same point back to back make a double tap; the input reopens with the
        // current text, and the new text replaces it in the same sticker instead of adding one.
        tapAt(center);
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.ed_input)).getText().toString());
        typeText("Bye");
        assertEquals("Bye", sticker.getText());
        assertEquals(1, collage.getStickerViewList().size());
    }

    @Test
    public void stickerIsAddedSelectedFadedAndDeleted() throws Exception {
        openTemplate(4369, 0);
        click(R.id.btn_collage_sticker);
        // Adding sticker 0 selects it at index 0 and switches the bottom menu to the sticker list.
        tapItem(R.id.list_sticker_grid, 0);
        assertEquals(1, collage.getStickerViewList().size());
        assertEquals(0, collage.getStickerViewList().getCurrentIndex());
        assertTrue(bottomMenu() instanceof MenuListFragment);

        // Item 8 opens the opacity slider; its 100 comes back unchanged as the opacity.
        tapItem(R.id.listEditor, 8);
        ((SeekBar) activity.findViewById(R.id.sb_opacity_sticker)).setProgress(100);
        assertEquals(100, collage.getCurrentSticker().getOpacity());

        float[] corners = collage.getCurrentSticker().getCorners();
        // The first corner, top-left, carries the delete handle; a tap there removes the only
        // sticker and restores the menu bar.
        tapAt(new float[]{corners[0], corners[1]});
        assertEquals(0, collage.getStickerViewList().size());
        assertTrue(bottomMenu() instanceof MenuParentFragment);
    }

    @Test
    public void saveWritesTheCollageAndShowsIt() throws Exception {
        openTemplate(4369, 0);
        pickPhotos(0, 0, 1);
        // Drains the intents already started, the gallery's among them, so only what the save
        // starts remains.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // The picker's start, already handled.
        }
        click(R.id.btn_save);
        Bitmap saved = TestMedia.savedImage(activity);
        // The saved size may differ from the view, but the aspect ratio must match within 0.02,
        // blue in the left quarter and red in the right.
        assertEquals((float) collage.getWidth() / collage.getHeight(), (float) saved.getWidth() / saved.getHeight(), 0.02);
        assertColor(Color.BLUE, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertColor(Color.RED, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
        // Saved into MediaStore: the studio lists it.
        FunctionActivity studio = TestMedia.startMode(7);
        idle();
        assertEquals(1, ((RecyclerView) studio.findViewById(R.id.rc_studio)).getAdapter().getItemCount());
    }

    @Test
    public void dragSwapLeavesBothPhotosPlacedAsBefore() throws Exception {
        openTwoTonePhoto(64, 0);
        RectF first = collage.getPhotoViewList().get(0).getBounds();
        RectF second = collage.getPhotoViewList().get(1).getBounds();
        drag(first.centerX(), first.centerY(), second.centerX(), second.centerY());
        // After the swap the two-tone photo sits in slot 1 with red at 20% across and green at
        // 80%, as before.
        assertColor(Color.RED, slotPixel(1, 0.2f, 0.5f));
        assertColor(Color.GREEN, slotPixel(1, 0.8f, 0.5f));
    }

    @Test
    public void panAndNudgeStopAtThePhotosEdge() throws Exception {
        openTwoTonePhoto(64, 1); // one wide slot above the other: the square photo has spare above and below
        tapItem(R.id.listEditor, 2); // rotate: red on top, green below
        // With red above green, one step up lifts green to 48% down; ten more steps must stop at
        // the photo's bottom edge, so green is still seen at 98%.
        tapItem(R.id.listEditor, 5); // up
        assertColor(Color.GREEN, slotPixel(0, 0.5f, 0.48f));
        for (int i = 0; i < 10; i++) {
            tapItem(R.id.listEditor, 5);
        }
        assertColor(Color.GREEN, slotPixel(0, 0.5f, 0.98f));
        RectF slot = collage.getPhotoViewList().get(0).getBounds();
        // The drag from near the top to near the bottom asks for more than the spare above.
        drag(slot.centerX(), slot.top + 2, slot.centerX(), slot.bottom - 2);
        // Down to the photo's top edge: its red half fills the slot.
        assertColor(Color.RED, slotPixel(0, 0.5f, 0.02f));
    }

    @Test
    public void aPannedPhotoStillCoversItsSlotAfterARotate() throws Exception {
        openTwoTonePhoto(128, 0); // two tall slots: the wide photo has spare on its left and right
        RectF slot = collage.getPhotoViewList().get(0).getBounds();
        // Dragging right shows the photo's left, red part, so red reaches 90% across.
        drag(slot.left + 2, slot.centerY(), slot.right - 2, slot.centerY());
        assertColor(Color.RED, slotPixel(0, 0.9f, 0.5f));
        tapSlot(0);
        tapItem(R.id.listEditor, 2); // rotate: the tall photo fills the slot, red on top, green below
        assertColor(Color.RED, slotPixel(0, 0.5f, 0.02f));
        assertColor(Color.GREEN, slotPixel(0, 0.5f, 0.98f));
    }

    @Test
    public void aSecondCollageOpensWithItsMenuBar() throws Exception {
        openTemplate(4369, 0);
        // Back from the collage returns to the template home; the second template must build its
        // menu bar again, with btn_template present.
        click(R.id.btn_back);
        pickTemplate(4369, 1);
        assertNotNull(activity.findViewById(R.id.btn_template));
    }

    @Test
    public void oneBackLeavesTheCollageAfterItsTools() throws Exception {
        openTemplate(4369, 0);
        // Each block leaves the collage from a different tool state; a single back must reach the
        // home each time.
        pickPhotos(0, 0);
        tapSlot(0);
        tapItem(R.id.listEditor, 7); // delete: the menu bar
        click(R.id.btn_back);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        pickTemplate(4369, 0);
        pickPhotos(0, 0);
        tapSlot(0);
        // The gallery intent started here is never answered.
        tapSlot(1); // empty: the gallery, and the menu bar
        click(R.id.btn_back);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        pickTemplate(4369, 0);
        click(R.id.btn_collage_sticker);
        click(R.id.btn_sticker_done); // the menu bar
        click(R.id.btn_back);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        pickTemplate(4369, 0);
        click(R.id.btn_collage_text);
        typeText("Hi");
        click(R.id.btn_text_done); // the menu bar
        click(R.id.btn_back);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }

    @Test
    public void centerMovesTheStickerToTheMiddle() throws Exception {
        openTemplate(4369, 0);
        click(R.id.btn_collage_sticker);
        tapItem(R.id.list_sticker_grid, 0);
        float[] center = collage.getCurrentSticker().getCenter();
        drag(center[0], center[1], center[0] + 60, center[1] + 90);
        // In the sticker menu item 4 centres it: its centre returns to half the collage's width
        // and height within a pixel.
        tapItem(R.id.listEditor, 4); // centre
        center = collage.getCurrentSticker().getCenter();
        assertEquals(collage.getWidth() / 2f, center[0], 1);
        assertEquals(collage.getHeight() / 2f, center[1], 1);
    }
}
