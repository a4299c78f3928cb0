/*
 * Runs the photo picker the way the editor modes start it. A FunctionActivity starts in a mode,
 * and the GalleryActivity it asked for is built from that same intent over two MediaStore images.
 * Taps go to the grid or the slot strip, and the picker's result is handed back to the
 * FunctionActivity. openPicker must run before tap or returned, because they use the fields it
 * sets.
 */
package dallavan.com.lib_gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import dallavan.com.lib_gallery.model.PhotoModel;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private long older;
    private long newer;
    private FunctionActivity function;
    private Intent pick;
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // Adds a red and a blue photo to the same folder at seconds 1000 and 2000. Their
        // MediaStore ids are kept to check which photo lands where.
        older = ContentUris.parseId(TestMedia.addImage("DCIM/Camera", Color.RED, 1000));
        newer = ContentUris.parseId(TestMedia.addImage("DCIM/Camera", Color.BLUE, 2000));
    }

    private void openPicker(int mode) throws Exception {
        function = TestMedia.startMode(mode);
        // The picker intent is the one FunctionActivity started for a result, so GalleryActivity
        // sees the same extras and data that the mode sent.
        pick = shadowOf(function).getNextStartedActivityForResult().intent;
        gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // The grid fills from a background query, so the test waits until both images are listed.
        TestMedia.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
    }

    private void tap(int listId, int position) {
        RecyclerView list = gallery.findViewById(listId);
        // Scrolling and then idling the looper makes the RecyclerView lay out and bind the row;
        // without that, findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private ArrayList<PhotoModel> returned() {
        // Delivers the gallery's result code and intent to FunctionActivity, so its reaction (stay
        // or finish) can be checked. Returns null when the gallery set no result intent.
        shadowOf(function).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent result = shadowOf(gallery).getResultIntent();
        return result == null ? null : result.getParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS);
    }

    private static long[] ids(ArrayList<PhotoModel> models) {
        long[] ids = new long[models.size()];
        for (int i = 0; i < ids.length; i++) {
            // An empty slot comes back as a null entry and is recorded as -1.
            ids[i] = models.get(i) == null ? -1 : models.get(i).mediaId;
        }
        return ids;
    }

    @Test
    public void blurPicksOnePhotoWithIdAndPath() throws Exception {
        openPicker(3);
        tap(R.id.rv_gallery, 0);

        assertTrue(gallery.isFinishing());
        ArrayList<PhotoModel> picked = returned();
        assertEquals(1, picked.size());
        // Newest first.
        assertEquals(newer, picked.get(0).id);
        // The path is looked up under the Uri the picker queried: the intent's data, or the
        // external images collection when the intent has none.
        assertEquals(TestMedia.pathOf(ContentUris.withAppendedId(pick.getData() == null
                ? android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI : pick.getData(), newer)), picked.get(0).filePath);
        assertFalse(function.isFinishing());
    }

    @Test
    public void freeStyleFillsNineSlotsClearsOneAndReturnsThemInOrder() throws Exception {
        openPicker(4);
        for (int i = 0; i < 9; i++) {
            // Nine taps alternate between positions 0 and 1, so slots 0 to 8 hold newer, older,
            // newer and so on.
            tap(R.id.rv_gallery, i % 2);
        }
        // Tapping slot 4 clears it. The count drops to 8 of 9, and the slot comes back as -1
        // without the later slots moving up.
        tap(R.id.rv_slots, 4);
        assertEquals("8/9", ((TextView) gallery.findViewById(R.id.tv_count)).getText().toString());
        gallery.findViewById(R.id.btn_done).performClick();

        assertArrayEquals(new long[]{newer, older, newer, older, -1, older, newer, older, newer}, ids(returned()));
        assertFalse(function.isFinishing());
    }

    @Test
    public void backReturnsNothingAndTheModeCloses() throws Exception {
        openPicker(6);
        gallery.findViewById(R.id.btn_back).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        returned();
        // With nothing picked in mode 6, FunctionActivity closes itself.
        assertTrue(function.isFinishing());
    }
}
