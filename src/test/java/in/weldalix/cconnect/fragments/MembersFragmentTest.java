/*
 * Tests the members grid on dashboard tab 1: paging of "User/getUsers" requests, search and its
 * minimum length, clearing, pull to refresh and the photo placeholder. membersTab signs in and
 * waits for the grid to hold six members. The helpers it relies on are public so that other test
 * classes can reach the same state. Assertions mostly read the newest request body the stub server
 * recorded, so each one is checked right after the action that sent it.
 */
package in.weldalix.cconnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MembersFragmentTest {

    /**
     * Set by server(), whether JUnit calls it or membersTab does.
     */
    static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    /** Signs in as rahul, opens the Members tab and waits for both pages of the grid (6 members). */
    public static Activity membersTab() throws Exception {
        // Calling server() here lets other classes use membersTab without their own setup.
        server();
        Activity dashboard = Host.signIn("rahul", "Welcome@123");
        ((TabLayout) dashboard.findViewById(R.id.bottom_tabs)).getTabAt(1).select();
        assertTrue(Host.idleUntil(() -> rows(dashboard) == 6, 10000));
        return dashboard;
    }

    public static int rows(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.member_recyclerview);
        // -1 separates a grid that is not inflated yet from an empty one, so waits keep polling.
        return grid == null ? -1 : grid.getAdapter().getItemCount();
    }

    /** The bodies of the User/getUsers calls the stand-in received. */
    public static List<JsonObject> usersCalls() {
        return Host.calls("User/getUsers");
    }

    public static JsonObject lastUsersCall() {
        List<JsonObject> calls = usersCalls();
        // Throws if no request has been recorded yet.
        return calls.get(calls.size() - 1);
    }

    static void search(Activity dashboard, String text) {
        ((TextView) dashboard.findViewById(R.id.edit_search)).setText(text);
        // The search is sent on a tap of the search icon, not while typing.
        dashboard.findViewById(R.id.image_search).performClick();
    }

    /** Waits for a narrowed grid that shows the row with that designation line. */
    public static boolean narrowedTo(Activity dashboard, String designation) {
        // A count between 1 and 5 proves the grid narrowed, and the designation text proves it
        // narrowed to the expected row.
        return Host.idleUntil(() -> rows(dashboard) > 0 && rows(dashboard) < 6 && Host.texts(dashboard).contains(designation), 10000);
    }

    @Test
    public void gridPagesSearchesClearsAndRefreshes() throws Exception {
        int before = usersCalls().size();
        Activity dashboard = membersTab();
        // Page numbers are sent as strings: the first request is "0" and the last of the two pages
        // is "2".
        assertEquals("0", usersCalls().get(before).get("page").getAsString());
        assertEquals("2", lastUsersCall().get("page").getAsString());
        assertTrue(Host.texts(dashboard).contains("CFO, Nair Textiles"));

        search(dashboard, "Textiles");
        assertTrue(narrowedTo(dashboard, "CFO, Nair Textiles"));
        assertEquals("Textiles", lastUsersCall().get("search").getAsString());
        View clear = dashboard.findViewById(R.id.image_clear);
        // The clear icon shows only while a search is active.
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        // Clearing resends the request with an empty search, brings back all six members and hides
        // the icon.
        assertTrue(Host.idleUntil(() -> rows(dashboard) == 6, 10000));
        assertEquals("", lastUsersCall().get("search").getAsString());
        assertEquals(View.GONE, clear.getVisibility());

        search(dashboard, "Textiles");
        assertTrue(narrowedTo(dashboard, "CFO, Nair Textiles"));
        // Pull to refresh also drops the search: the box is emptied and an empty search is sent.
        Host.pullToRefresh((SwipeRefreshLayout) dashboard.findViewById(R.id.swipeRefresh_layout));
        assertTrue(Host.idleUntil(() -> rows(dashboard) == 6, 10000));
        assertEquals("", ((TextView) dashboard.findViewById(R.id.edit_search)).getText().toString());
        assertEquals("", lastUsersCall().get("search").getAsString());
    }

    @Test
    public void aMemberWithoutPhotoShowsThePlaceholder() throws Exception {
        Activity dashboard = membersTab();
        RecyclerView grid = dashboard.findViewById(R.id.member_recyclerview);
        ImageView photo = Host.row(grid, 0).findViewById(R.id.member_imageView);
        // The wait for Glide to load the first photo makes the later placeholder a real contrast
        // with a loaded image.
        assertTrue(Host.idleUntil(() -> photo.getDrawable() instanceof GlideDrawable, 10000));
        search(dashboard, "Ste");
        assertTrue(narrowedTo(dashboard, "Managing Director, Singh Steel"));
        // The matching member has no photo, so the placeholder resource is shown.
        assertEquals(R.drawable.profile_placeholder, shadowOf(((ImageView) Host.row(grid, 0).findViewById(R.id.member_imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchNeedsThreeCharactersAfterTrimming() throws Exception {
        Activity dashboard = membersTab();
        int calls = usersCalls().size();
        for (String text : new String[]{"ab", "  ab  "}) {
            // Resetting first makes the latest toast belong to this attempt only.
            ShadowToast.reset();
            // "ab" and "  ab  " both trim to two characters, so each is refused with the toast, no
            // request and an unchanged grid.
            search(dashboard, text);
            Host.idleUntil(() -> false, 300);
            assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
            assertEquals(calls, usersCalls().size());
            assertEquals(6, rows(dashboard));
        }
        search(dashboard, "Ste");
        assertTrue(narrowedTo(dashboard, "Managing Director, Singh Steel"));
        // Three characters are accepted and sent exactly as typed.
        assertEquals("Ste", lastUsersCall().get("search").getAsString());
    }

    @Test
    public void pagingEndsWhenTheServerAnswersPageZero() throws Exception {
        Activity dashboard = membersTab();
        int calls = usersCalls().size();
        RecyclerView grid = dashboard.findViewById(R.id.member_recyclerview);
        for (int i = 0; i < 3; i++) {
            // Scrolling down and back three times repeatedly reaches the end of the grid.
            grid.scrollBy(0, 2000);
            grid.scrollBy(0, -2000);
            Host.idleUntil(() -> false, 300);
        }
        // No new request and still six rows mean paging stopped after the last page's answer.
        assertEquals(calls, usersCalls().size());
        assertEquals(6, rows(dashboard));
    }
}
