/*
 * A Robolectric test of the template home that FunctionActivity shows in mode 1: it checks three
 * tabs whose pages each hold one template group, then follows the info, folder and back buttons to
 * the rating dialog, the studio and back, and out of the activity. Tab switches, fragment changes
 * and dialogs all land through posted messages, so idle runs after every step.
 */
package dallavan.com.photoblender.editormenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.editor.photoeditor.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import dallavan.com.photoblender.MainActivity;
import dallavan.com.photoblender.TestMedia;
import dallavan.com.photoblender.activity.FunctionActivity;
import dallavan.com.photoblender.fragment.StudioFragment;
import dallavan.com.photoblender.helper.TemplateHelper;

/**
 * The collage's home of templates, opened as the studio's create-new button does (mode 1).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * idleFor advances the paused main looper by 500 ms and runs everything due by then, delayed
     * messages included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment contentMain(FunctionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    @Test
    public void threeTabsOfTemplateGroupsAndTheBarButtons() {
        TestMedia.install();
        FunctionActivity activity = TestMedia.startMode(1);
        idle();
        // Opening mode 1 leaves the static MainActivity.selection at 17.
        assertEquals(17, MainActivity.selection);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Each page holds one group: shapes, grids and circles.
        Set<Integer> counts = new HashSet<>();
        // Counts go into a set, so the order of the pager's children does not matter; three
        // distinct counts mean every group has its own page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            counts.add(((RecyclerView) pager.getChildAt(i).findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        }
        assertEquals(new HashSet<>(Arrays.asList(TemplateHelper.getCount(4113), TemplateHelper.getCount(4369),
                TemplateHelper.getCount(4097))), counts);
        assertEquals(3, counts.size());

        activity.findViewById(R.id.btn_info).performClick();
        idle();
        // The rating dialog is found by its tag; it is dismissed so the later clicks reach the
        // activity.
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("crsDialogFragment");
        assertTrue(rate.getDialog().isShowing());
        rate.dismiss();

        activity.findViewById(R.id.btn_folder).performClick();
        idle();
        // Back from the studio returns to the home, so the folder button adds a back-stack entry.
        assertTrue(contentMain(activity) instanceof StudioFragment);
        activity.onBackPressed();
        idle();
        assertTrue(contentMain(activity) instanceof HomeFragment);

        activity.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
