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
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.editor.photoeditor.R;
import com.lib.collageview.CollageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import dallavan.com.lib_gallery.GalleryActivity;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.editormenu.MenuParentFragment;
import dallavan.com.photoblender.helper.TemplateHelper;

/**
 * The template collage as the studio's create-new button opens it (FunctionActivity, mode 1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFragmentTest {

    private FunctionActivity activity;
    private CollageView collage;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        TestMedia.addImage("DCIM/Camera", Color.RED, 1000);
        TestMedia.addImage("DCIM/Camera", Color.BLUE, 2000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Home of templates, the tab of a group (4369 grids), then the template at position.
     */
    private void openTemplate(int type, int position) {
        activity = TestMedia.startMode(1);
        idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = pager.getChildAt(i).findViewById(R.id.recycle_view);
            if (page.getAdapter().getItemCount() == TemplateHelper.getCount(type)) {
                grid = page;
            }
        }
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frame_item).performClick();
        idle();
        collage = activity.findViewById(R.id.collageview);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment bottomMenu() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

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
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Between activities the intent travels as a parcel.
        Parcel parcel = Parcel.obtain();
        pick.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.rv_gallery);
        TestMedia.waitUntil(() -> photos.getAdapter().getItemCount() == 2);
        for (int position : positions) {
            photos.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        if (!gallery.isFinishing()) {
            gallery.findViewById(R.id.btn_done).performClick();
        }
        shadowOf(activity).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        TestMedia.waitUntil(() -> !collage.getPhotoViewList().get(slot + positions.length - 1).isEmpty());
    }

    /**
     * The collage's colour at a point, as drawn.
     */
    private int pixel(float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(bitmap));
        return bitmap.getPixel(Math.round(x), Math.round(y));
    }

    private int slotPixel(int slot) {
        RectF bounds = collage.getPhotoViewList().get(slot).getBounds();
        return pixel(bounds.centerX(), bounds.centerY());
    }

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
        assertEquals(2, collage.getPhotoViewList().size());
        assertTrue(collage.getPhotoViewList().get(0).isEmpty());

        pickPhotos(0, 0, 1);
        assertColor(Color.BLUE, slotPixel(0));
        assertColor(Color.RED, slotPixel(1));

        RectF first = collage.getPhotoViewList().get(0).getBounds();
        RectF second = collage.getPhotoViewList().get(1).getBounds();
        touch(MotionEvent.ACTION_DOWN, first.centerX(), first.centerY());
        touch(MotionEvent.ACTION_MOVE, second.centerX(), second.centerY());
        touch(MotionEvent.ACTION_UP, second.centerX(), second.centerY());
        idle();
        assertColor(Color.RED, slotPixel(0));
        assertColor(Color.BLUE, slotPixel(1));
    }
}
