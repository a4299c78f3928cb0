/*
 * Checks the studio grid of a FunctionActivity started through TestMedia in mode 7, against media
 * that TestMedia installs and fills in setUp. The helpers read the title, lay out and fetch grid
 * cells, turn ShareHelper.photoItems back into content Uris, and unpack the chooser's share
 * intent. Each test can therefore compare what the screen shows with the Uris it inserted. The
 * tests cover ordering, selection by long press and tap, select all, sharing, deleting through a
 * confirm dialog and a delete request, and the back and exit paths.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.model.PhotoItem;
import dallavan.com.photoblender.utils.ShareHelper;

/**
 * The studio as the home screen opens it: FunctionActivity with "0x00" = 7.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioFragmentTest {
    /**
     * These hold the Uris of the three studio photos, named by age so that the assertions read as
     * an ordering.
     */
    private Uri oldest;
    private Uri middle;
    private Uri newest;
    private FunctionActivity function;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // The last argument sets each photo's age. Newest is inserted before middle, so the
        // expected grid order cannot come from insertion order.
        oldest = TestMedia.addImage(TestMedia.APP_FOLDER, Color.RED, 1000);
        newest = TestMedia.addImage(TestMedia.APP_FOLDER, Color.GREEN, 3000);
        middle = TestMedia.addImage(TestMedia.APP_FOLDER, Color.BLUE, 2000);
        // Another app's photo, newer than all: not the studio's.
        TestMedia.addImage("DCIM/Camera", Color.BLACK, 4000);
        function = TestMedia.startMode(7);
    }

    private View view(int id) {
        return function.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.tv_studio)).getText().toString();
    }

    /**
     * Idles the main looper first so the RecyclerView has laid out and bound its holders; a
     * position with no bound holder gives null here.
     */
    private View cell(int position) {
        RecyclerView grid = (RecyclerView) view(R.id.rc_studio);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Rebuilds each listed item's content Uri from its mediaId, so the result can equal the Uris
     * TestMedia returned.
     */
    private static List<Uri> shown() {
        List<Uri> uris = new ArrayList<>();
        for (PhotoItem item : ShareHelper.photoItems) {
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.mediaId));
        }
        return uris;
    }

    /**
     * A share sent as ACTION_SEND carries one stream; any other action must be
     * ACTION_SEND_MULTIPLE with a list of streams, and either way the caller gets a list.
     */
    private static List<Uri> streams(Intent chooser) {
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_SEND.equals(share.getAction())) {
            return Arrays.asList((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        return share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void theGridListsTheAppFolderNewestFirst() {
        assertEquals("My Studio", title());
        // The grid runs newest first and leaves out the camera photo.
        assertEquals(Arrays.asList(newest, middle, oldest), shown());
        assertEquals(3, ((RecyclerView) view(R.id.rc_studio)).getAdapter().getItemCount());
    }

    @Test
    public void longPressSelectsTheTitleCountsAndSelectAllToggles() {
        // The first long press starts selection mode and shows the delete button.
        assertTrue(cell(0).performLongClick());
        assertEquals("1 selected", title());
        assertEquals(View.VISIBLE, view(R.id.btn_studio_delete).getVisibility());
        // While something is selected, a tap selects too.
        cell(2).performClick();
        assertEquals("2 selected", title());

        view(R.id.btn_studio_select_all).performClick();
        assertEquals("3 selected", title());
        // A second select all, with everything selected, clears the whole selection: the title
        // reverts and share is hidden.
        view(R.id.btn_studio_select_all).performClick();
        assertEquals("My Studio", title());
        assertEquals(View.GONE, view(R.id.btn_studio_share).getVisibility());
    }

    @Test
    public void shareSendsTheSelectedPhotosToTheChooser() {
        cell(1).performLongClick();
        view(R.id.btn_studio_share).performClick();
        assertEquals(Arrays.asList(middle), streams(shadowOf(function).getNextStartedActivity()));

        // A second long press adds to the selection instead of replacing it, and the streams
        // follow grid order.
        cell(2).performLongClick();
        view(R.id.btn_studio_share).performClick();
        assertEquals(Arrays.asList(middle, oldest), streams(shadowOf(function).getNextStartedActivity()));
    }

    @Test
    public void deleteAfterConfirmRemovesTheSelectionFromMediaStoreAndTheGrid() {
        cell(0).performLongClick();
        cell(2).performLongClick();
        view(R.id.btn_studio_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cells 0 and 2 are newest and oldest. Confirming sends a delete request for those two
        // Uris, and only confirmDelete carries it out.
        assertEquals(Arrays.asList(newest, oldest), TestMedia.deleteRequest());
        TestMedia.confirmDelete(function);
        assertNull(TestMedia.pathOf(newest));
        assertEquals(Arrays.asList(middle), shown());
        assertEquals(1, ((RecyclerView) view(R.id.rc_studio)).getAdapter().getItemCount());
        assertEquals("My Studio", title());
        // The whole delete shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void exitWithASelectionClearsItAndExitWithoutLeaves() {
        Fragment studio = function.getSupportFragmentManager().findFragmentById(R.id.content_main);
        cell(1).performLongClick();
        // Back with a selection puts a fresh studio fragment in place with nothing selected, and
        // the activity stays open.
        function.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(studio, function.getSupportFragmentManager().findFragmentById(R.id.content_main));
        assertFalse(ShareHelper.photoItems.get(1).isSelected());
        assertEquals("My Studio", title());
        assertFalse(function.isFinishing());

        // With no selection left, the exit button finishes the activity.
        view(R.id.btn_studio_exit).performClick();
        assertTrue(function.isFinishing());
    }
}
