/*
 * Robolectric tests for the dashboard after sign-in through Host, against the stub server started
 * once for the class. They check that bottom tabs swap the fragment in frame_container and the
 * title, and that menu items start search, notifications and the sector picker. The picker must
 * filter its list, pass the chosen sector to the posts screen, reject short input and offer a
 * retry after a failed load. BACK must be pressed twice within the time window to leave.
 * Host.idleUntil either waits for a condition or, with a never-true predicate, lets pending work
 * run for a fixed span.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.CiiFeedsFragment;
import in.weldalix.cconnect.fragments.HomeFragment;
import in.weldalix.cconnect.fragments.MembersFragment;
import in.weldalix.cconnect.fragments.SettingsFragment;
import in.weldalix.cconnect.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CII_DashboardTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static String title(Activity dash) {
        return ((TextView) dash.findViewById(R.id.title_text)).getText().toString();
    }

    private static Object shown(CII_Dashboard dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // Depth-first search in child order: a TextView whose whole text equals the argument is
        // returned before its siblings are visited, and null comes back when nothing under root
        // matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsSwapFragmentsAndSetTitle() {
        // System.err is captured during sign-in because an exception that is caught and printed
        // would not fail the test. Its stack trace would name CII_Dashboard.showTabContent, which
        // the assertion below looks for. The finally block restores the stream even when sign-in
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        CII_Dashboard dash;
        try {
            dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        } finally {
            System.setErr(err);
        }
        assertFalse("showTabContent threw at start", printed.toString().contains("CII_Dashboard.showTabContent"));
        Host.idleUntil(() -> shown(dash) != null, 3000);
        assertEquals("Home", title(dash));
        assertTrue(shown(dash) instanceof HomeFragment);

        TabLayout tabs = dash.findViewById(R.id.bottom_tabs);
        // Tabs are visited as 1, 2, 3 and then 0, so Home is selected again after it has been
        // replaced; the three arrays are indexed by tab, not by step.
        int[] order = {1, 2, 3, 0};
        Class<?>[] fragments = {HomeFragment.class, MembersFragment.class, CiiFeedsFragment.class, SettingsFragment.class};
        String[] titles = {"Home", "Members", "CII Feed", "Settings"};
        // Clicking the parent of the tab's custom view acts like a user tap on the tab.
        for (int i : order) {
            ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            Host.idleUntil(() -> fragments[i].isInstance(shown(dash)), 3000);
            assertTrue(fragments[i].isInstance(shown(dash)));
            assertEquals(titles[i], title(dash));
        }
    }

    @Test
    public void menuOpensSearchNotificationsAndSectorPosts() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        // A never-true condition lets queued main-thread work run for the whole 500 limit before
        // the menu is used.
        Host.idleUntil(() -> false, 500);
        Toolbar toolbar = dash.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        assertEquals(SearchResultActivity.class, Host.next(2000).getClass());
        toolbar.getMenu().performIdentifierAction(R.id.menu_notification, 0);
        assertEquals(NotificationActivity.class, Host.next(2000).getClass());

        toolbar.getMenu().performIdentifierAction(R.id.menu_switch, 0);
        SwitchSectorActivity sectors = (SwitchSectorActivity) Host.next(2000);
        View root = sectors.getWindow().getDecorView();
        // Textiles appearing means the sector list has loaded; a picker opened from the menu keeps
        // its save action hidden.
        assertTrue(Host.idleUntil(() -> withText(root, "Textiles") != null, 5000));
        assertEquals("Switch Sector", ((TextView) sectors.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, sectors.findViewById(R.id.save_sectors_action).getVisibility());

        ((TextView) sectors.findViewById(R.id.edit_search)).setText("autom");
        // autom matches Automotive but not Textiles, so Textiles vanishing shows that the search
        // filtered the list.
        sectors.findViewById(R.id.image_search).performClick();
        assertTrue(Host.idleUntil(() -> withText(root, "Textiles") == null, 5000));
        // Tapping a sector closes the picker and starts the posts screen titled with that sector,
        // which must end up listing two posts.
        withText(root, "Automotive").performClick();
        assertTrue(sectors.isFinishing());

        SectorSpecificSearchPostActivity posts = (SectorSpecificSearchPostActivity) Host.next(2000);
        assertEquals("Automotive", posts.getSupportActionBar().getTitle().toString());
        RecyclerView list = posts.findViewById(R.id.feed_recycler_view);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertTrue(Host.texts(posts).contains("Auto component exports rise 12%"));
    }

    @Test
    public void sectorSearchNeedsThreeCharacters() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        ((Toolbar) dash.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_switch, 0);
        SwitchSectorActivity sectors = (SwitchSectorActivity) Host.next(2000);
        View root = sectors.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> withText(root, "Textiles") != null, 5000));
        ((TextView) sectors.findViewById(R.id.edit_search)).setText(" au ");
        // The input has four characters with its spaces but two after trimming. The minimum of
        // three is therefore checked on the trimmed text, and the list stays unfiltered.
        sectors.findViewById(R.id.image_search).performClick();
        Host.idleUntil(() -> false, 500);
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(withText(root, "Textiles") != null);
    }

    @Test
    public void aFailedSectorLoadOffersRetry() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        String base = AppConstants.baseUrl;
        // The shared static base URL points at a missing path before the picker opens, so its
        // first load fails. It is put back before Retry, so the second request reaches the stub.
        AppConstants.baseUrl = base + "unreachable/";
        ((Toolbar) dash.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_switch, 0);
        SwitchSectorActivity sectors = (SwitchSectorActivity) Host.next(2000);
        View error = sectors.findViewById(R.id.error_message_container);
        assertTrue(Host.idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals(sectors.getString(R.string.api_failure_string), ((TextView) sectors.findViewById(R.id.message_textView)).getText().toString());
        AppConstants.baseUrl = base;
        sectors.findViewById(R.id.retry_text).performClick();
        assertTrue(Host.idleUntil(() -> withText(sectors.getWindow().getDecorView(), "Textiles") != null, 5000));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        dash.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(dash.isFinishing());
        // 2100 ms is past the two-second window, so the next BACK only counts as a first press
        // again. The third BACK, right after it, falls inside the new window and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }
}
