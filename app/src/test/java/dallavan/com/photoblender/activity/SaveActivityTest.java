/*
 * Robolectric tests of SaveActivity: each opens it with a saved image as the save_img_file_path
 * extra, taps one control, and checks the intent it started, a toast, or that it is finishing.
 * setUp adds a blue image whose Uri the checks compare against, and sharedImage reduces a chooser
 * or a direct send to the ACTION_SEND intent so every share ends at the same assertions. The last
 * test gives a file path instead of the Uri string.
 */
package dallavan.com.photoblender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.app.editor.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        photo = TestMedia.addImage(TestMedia.APP_FOLDER, Color.BLUE, 1000);
    }

    /**
     * setup() runs the activity through create, start and resume so its views are laid out and
     * clickable; saved may be a Uri string or a file path.
     */
    private static SaveActivity open(String saved) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("save_img_file_path", saved);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /**
     * The image a share sends, from the chooser or straight to an app.
     */
    private static Uri sharedImage(Intent sent) {
        // A chooser wraps the real share in EXTRA_INTENT, while a share aimed at one app is the
        // ACTION_SEND intent itself; both then meet the same checks.
        Intent share = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void previewTapOpensThePhotoFullScreen() throws Exception {
        SaveActivity save = open(photo.toString());
        save.findViewById(R.id.iv_preview).performClick();

        // getNextStartedActivity removes and returns the oldest intent the activity started, so
        // each call sees the next one, and null means none.
        Intent next = shadowOf(save).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.toString(), next.getStringExtra("KEY_PHOTO_PATH"));
        // The preview is built from the exact intent the save screen sent; its drawable does not
        // appear at once, so the test waits for it instead of asserting.
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, next).setup().get();
        ImageView full = preview.findViewById(R.id.iv_photo_full);
        assertEquals("profile", full.getTransitionName());
        TestMedia.waitUntil(() -> full.getDrawable() != null);
    }

    @Test
    public void shareOpensTheChooserWithTheImage() {
        SaveActivity save = open(photo.toString());
        save.findViewById(R.id.btn_preview_share).performClick();

        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(photo, sharedImage(chooser));
    }

    @Test
    public void shareToAnInstalledAppSendsItThereOtherwiseAsksToInstall() {
        // Only this package is registered with the package manager, so btn_share_instar targets it
        // directly while btn_share_fb finds no app and must show the install toast instead.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        SaveActivity save = open(photo.toString());

        save.findViewById(R.id.btn_share_instar).performClick();
        Intent sent = shadowOf(save).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(photo, sharedImage(sent));

        save.findViewById(R.id.btn_share_fb).performClick();
        assertNull(shadowOf(save).getNextStartedActivity());
        assertEquals("Please install this app first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeReturnsToTheHomeScreenInAFreshTask() {
        SaveActivity save = open(photo.toString());
        save.findViewById(R.id.btn_save_home).performClick();

        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared whole: NEW_TASK with CLEAR_TASK empties the task so the home
        // starts alone, and any extra flag would fail the assertion.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(save.isFinishing());
    }

    @Test
    public void exitCloses() {
        SaveActivity save = open(photo.toString());
        save.findViewById(R.id.btn_save_exit).performClick();

        assertTrue(save.isFinishing());
        // Unlike home, exit starts nothing; it only finishes.
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void aSaveGivenAsAFilePathIsSharedAsItsMediaStoreImageAndPreviewed() throws Exception {
        // pathOf turns the Uri into a file path; sharing from that path must still hand out the
        // original Uri, not a file Uri.
        String path = TestMedia.pathOf(photo);
        SaveActivity save = open(path);

        save.findViewById(R.id.btn_preview_share).performClick();
        assertEquals(photo, sharedImage(shadowOf(save).getNextStartedActivity()));

        // iv_search is a second way into the preview, and the path form must load there too.
        save.findViewById(R.id.iv_search).performClick();
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class,
                shadowOf(save).getNextStartedActivity()).setup().get();
        ImageView full = preview.findViewById(R.id.iv_photo_full);
        TestMedia.waitUntil(() -> full.getDrawable() != null);
    }
}
