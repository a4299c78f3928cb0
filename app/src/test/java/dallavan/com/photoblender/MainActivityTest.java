/*
 * Drives the launch path and the home screen: SplashActivity, MainActivity's first-launch preload,
 * the mode buttons behind the storage permission check, the rate dialog and the exit prompt.
 * Started activities are read from Robolectric's shadow queue rather than run. The main looper is
 * idled after each action so posted work and dialogs settle before the assertions. Permission
 * answers go through the DexterActivity that the home screen starts.
 */
package dallavan.com.photoblender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.editor.photoeditor.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.activity.SplashActivity;
import dallavan.com.photoblender.helper.TemplateHelper;
import dallavan.com.photoblender.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs what the activity posted during setup, such as a loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Answers the storage permission prompt that a home button opened through Dexter.
     */
    private static void answerPermission(MainActivity main, boolean granted) {
        Intent dexter = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // Building DexterActivity from the captured intent runs its permission request, which
        // Robolectric records as a started activity with ACTION_REQUEST_PERMISSIONS.
        DexterActivity activity = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // The system's prompt, answered here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        if (granted) {
            // The permission is granted in the shadow application before the result arrives, so a
            // later check of the granted state agrees with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchGoesFromSplashToHomeAndCountsTheSplash() {
        // Only the increase of 1 is asserted, so the starting count can be anything.
        int before = AppPreferences.getInstance().getInt("KEY_SHOW_SPLASH", 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(before + 1, AppPreferences.getInstance().getInt("KEY_SHOW_SPLASH", 0));
    }

    @Test
    public void firstLaunchShowsTheLoadingDialogWhileTheDataPreloads() {
        // Setting the static firstLaunch flag and emptying the template map makes this home screen
        // start the preload, whatever state earlier tests left.
        ReflectionHelpers.setStaticField(MainActivity.class, "firstLaunch", true);
        TemplateHelper.templateMap.clear();
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to a paused executor, so the background part waits until runAll and
        // the loading dialog can be seen while it shows.
        ShadowPausedAsyncTask.overrideExecutor(background);
        startHome();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        background.runAll();
        // runAll executes the background half; idling the main looper then delivers the
        // completion, which hides the dialog and leaves the templates loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertTrue(TemplateHelper.getCount(4369) > 0);
        // Later home screens skip the preload.
        ShadowDialog.reset();
        startHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachHomeButtonOpensItsModeOnceStorageIsGranted() {
        int[] buttons = {R.id.btn_blur_home, R.id.btn_square_home, R.id.btn_splash_home,
                R.id.btn_free_style_home, R.id.btn_mirror_home, R.id.btn_studio};
        // Modes pair with the buttons by index and are read back from the "0x00" extra of the
        // started FunctionActivity.
        int[] modes = {3, 2, 8, 4, 6, 7};
        // Granting storage up front makes each click go straight to FunctionActivity without
        // DexterActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < buttons.length; i++) {
            // A new home screen for each button keeps each click's started intents separate.
            MainActivity main = startHome();
            main.findViewById(buttons[i]).performClick();
            // A second tap within 900 ms is ignored.
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent function = shadowOf(main).getNextStartedActivity();
            assertEquals(FunctionActivity.class.getName(), function.getComponent().getClassName());
            assertEquals(modes[i], function.getIntExtra("0x00", 0));
            // The second click must not have queued another start.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(new File(MainActivity.picturesDirectory).isDirectory());
        }
    }

    @Test
    public void deniedPermissionOffersTheSettingsAndChecksAgainOnReturn() {
        MainActivity main = startHome();
        main.findViewById(R.id.btn_blur_home).performClick();
        // With the permission denied, the home screen shows a dialog whose positive button opens
        // this app's details page in the system settings.
        answerPermission(main, false);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        // Coming back from the settings asks again, and this time access is granted.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        answerPermission(main, true);
        // The resumed request ends in FunctionActivity with mode 3, the blur button's mode.
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("0x00", 0));
    }

    @Test
    public void rateShowsACancelableRateDialog() {
        MainActivity main = startHome();
        main.findViewById(R.id.btn_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rate dialog is found by its fragment tag. After cancel, the fragment must be
        // removed, not just hidden.
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("crsDialogFragment");
        assertNotNull(rate);
        assertTrue(rate.getDialog().isShowing());
        assertTrue(rate.isCancelable());
        rate.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("crsDialogFragment"));
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        MainActivity main = startHome();
        main.onBackPressed();
        // The exit prompt's negative button keeps the home screen; its positive button finishes
        // it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
