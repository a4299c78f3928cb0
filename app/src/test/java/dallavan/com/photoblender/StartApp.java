/*
 * Walks the real launch path in native graphics mode so that the saved screens hold rendered
 * pixels. Each screen is captured only after the main looper has run its queued work.
 */
package dallavan.com.photoblender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import dallavan.com.photoblender.activity.SplashActivity;

/**
 * The app's start, with Robolectric as the host: launches SplashActivity as Android would, lets it
 * go on to the home screen, and saves a picture of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "splash");
        // The ad stand-ins answer "no ad" on the main looper; the splash then opens the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the exact intent the splash started, so any extras it carries
        // reach the home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The first home screen shows a loading dialog while the editors' data preloads.
        TestMedia.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        save(main, "home");
    }

    static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending layout and drawing finish before TestScreens captures the
        // decor view.
        File file = TestScreens.screenshot(activity.getWindow().getDecorView(), name);
        System.out.println("Screen '" + name + "' saved to " + file.getAbsolutePath());
    }
}
