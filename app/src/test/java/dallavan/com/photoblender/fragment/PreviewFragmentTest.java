/*
 * Exercises PreviewFragment, the full-screen pager over the studio's photos. setUp adds three
 * photos to the app folder with increasing times and starts mode 7. The studio grid lists them
 * newest first, so positions 0, 1 and 2 are newest, middle and oldest, and the pager that
 * openPhoto opens uses the same order. Each test checks what share, app share, delete, exit, back
 * or home starts, toasts or leaves on screen.
 */
package dallavan.com.photoblender.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;

/**
 * The studio's full-screen pager, opened by a tap on a photo of the studio (mode 7).
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    /**
     * The three photos' Uris, named by age. Shares and the delete request are compared against
     * them.
     */
    private Uri oldest;
    private Uri middle;
    private Uri newest;
    /**
     * Started fresh in each setUp, so every test begins at the studio grid.
     */
    private FunctionActivity function;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // The third argument sets each photo's time. The values 1000, 2000 and 3000 order the
        // photos from oldest to newest.
        oldest = TestMedia.addImage(TestMedia.APP_FOLDER, Color.RED, 1000);
        middle = TestMedia.addImage(TestMedia.APP_FOLDER, Color.BLUE, 2000);
        newest = TestMedia.addImage(TestMedia.APP_FOLDER, Color.GREEN, 3000);
        function = TestMedia.startMode(7);
    }

    private View view(int id) {
        return function.findViewById(id);
    }

    /**
     * The first idle lets the grid lay out, so a view holder exists at that position. The second
     * idle commits the fragment change the click makes.
     */
    private void openPhoto(int position) {
        RecyclerView grid = (RecyclerView) view(R.id.rc_studio);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment now in content_main, where the studio grid and the preview replace each
     * other.
     */
    private Fragment top() {
        return function.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * A share may arrive wrapped in a chooser. This helper unwraps it, checks that the inner
     * action is ACTION_SEND and returns its EXTRA_STREAM Uri.
     */
    private static Uri shared(Intent sent) {
        Intent share = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aTapOpensThePagerAtThatPhotoAndShareSendsThePhotoSwipedTo() {
        openPhoto(1);
        ViewPager pager = (ViewPager) view(R.id.view_pager);
        assertTrue(top() instanceof PreviewFragment);
        assertEquals(1, pager.getCurrentItem());

        view(R.id.btn_preview_share).performClick();
        // Position 1 is the middle photo. After the pager moves to position 2, the share follows
        // it to the oldest photo.
        assertEquals(middle, shared(shadowOf(function).getNextStartedActivity()));
        pager.setCurrentItem(2);
        view(R.id.btn_preview_share).performClick();
        assertEquals(oldest, shared(shadowOf(function).getNextStartedActivity()));
    }

    @Test
    public void shareToAnInstalledAppSendsItThereOtherwiseAsksToInstall() {
        // Registers a package named com.pinterest with the shadow package manager. That app then
        // counts as installed, while the Twitter one does not.
        PackageInfo pinterest = new PackageInfo();
        pinterest.packageName = "com.pinterest";
        shadowOf(function.getPackageManager()).installPackage(pinterest);
        openPhoto(0);

        view(R.id.btn_printerest).performClick();
        Intent sent = shadowOf(function).getNextStartedActivity();
        // The share goes straight to that package and carries the newest photo, at position 0.
        assertEquals("com.pinterest", sent.getPackage());
        assertEquals(newest, shared(sent));

        view(R.id.btn_share_twitter).performClick();
        // Nothing is started for an app that isn't installed. A toast asks the user to install it
        // instead.
        assertNull(shadowOf(function).getNextStartedActivity());
        assertEquals("Please install this app first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterConfirmClosesThePreviewAndTheGridReloadsWithoutIt() {
        openPhoto(0);
        view(R.id.btn_preview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete goes out as a request naming only the newest photo. TestMedia records the
        // request, and confirmDelete answers it as the user would.
        assertEquals(Arrays.asList(newest), TestMedia.deleteRequest());
        TestMedia.confirmDelete(function);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(top() instanceof StudioFragment);
        // Afterwards the record is gone, the grid has reloaded with the two photos left, and the
        // preview has given way to the grid.
        assertNull(TestMedia.pathOf(newest));
        assertEquals(2, ((RecyclerView) view(R.id.rc_studio)).getAdapter().getItemCount());
        assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAndBackReturnToTheGridAndHomeLeaves() {
        openPhoto(0);
        view(R.id.btn_preview_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exit returns to the grid.
        assertTrue(top() instanceof StudioFragment);

        openPhoto(0);
        // Back also returns to the grid and leaves the activity running. Only home finishes it.
        function.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof StudioFragment);
        assertFalse(function.isFinishing());

        openPhoto(0);
        view(R.id.btn_preview_home).performClick();
        assertTrue(function.isFinishing());
    }
}
