/*
 * Tests the wall tab's paging, pull to refresh, offline and failed loads, and source filters. Each
 * test reads the JSON bodies that the stub server recorded for "chunkData/feed_1_0" requests.
 * Because that record may already hold calls from earlier tests, each test takes its size before
 * acting and reads by offset from there. One test changes server.state while holding the server's
 * lock and restores it in finally, so later tests see the default answers. openWall is public and
 * is reused by the other wall test classes.
 */
package in.weldalix.cconnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CiiFeedsFragmentTest {
    /**
     * Kept so that tests can change the state the server answers from.
     */
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Host.server();
    }

    /** Opens the dashboard's CII Feed tab; returns its list once the first page shows. */
    public static RecyclerView openWall(Activity dash) {
        ((TabLayout) dash.findViewById(R.id.bottom_tabs)).getTabAt(2).select();
        // The wait also covers the moment before the tab's view is inflated, when findViewById
        // still returns null.
        Host.idleUntil(() -> dash.findViewById(R.id.recylerview) != null && ((RecyclerView) dash.findViewById(R.id.recylerview)).getChildCount() > 0, 10000);
        return dash.findViewById(R.id.recylerview);
    }

    private static List<JsonObject> wallCalls() {
        // Request bodies in the order the server received them.
        return Host.calls("chunkData/feed_1_0");
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // One name per adapter position, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) Host.row(list, i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    private static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wallShowsTheConfigFiltersAndLoadsTheFirstWithStoreAndLocale() {
        int before = wallCalls().size();
        Activity dash = Host.signIn("rahul", "Welcome@123");
        RecyclerView list = openWall(dash);
        ViewGroup filters = dash.findViewById(R.id.filter_linear);
        assertEquals(3, filters.getChildCount());
        assertEquals(R.id.All, filters.getChildAt(0).getId());
        assertEquals(R.id.Facebook, filters.getChildAt(1).getId());
        assertEquals(R.id.Twitter, filters.getChildAt(2).getId());
        assertEquals(R.drawable.all_filter_active, resId(filters.getChildAt(0)));

        // Opening the wall must send exactly one request.
        assertEquals(before + 1, wallCalls().size());
        JsonObject first = wallCalls().get(before);
        assertEquals("101", first.get("storeId").getAsString());
        assertEquals("All", first.get("feedType").getAsString());
        assertEquals(1, first.get("page").getAsInt());
        // Compared as parsed JSON trees, so key order and spacing in the serialized locale do not
        // matter.
        assertEquals(JsonParser.parseString(AppPreferences.getLocaleJson(dash).toString()), first.get("locale"));
        assertEquals(List.of("Network Updates", "Network News", "Network News", "Network Updates", "CConnect"), names(list));
    }

    @Test
    public void pagesFollowNextUntilItIsEmptyOrNullAndAPullStartsAgainAtPageOne() {
        Activity dash = Host.signIn("rahul", "Welcome@123");
        RecyclerView list = openWall(dash);
        int before = wallCalls().size();
        // The second page adds two items, taking the count from five to seven.
        list.smoothScrollBy(0, 5000);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000);
        assertEquals(2, wallCalls().get(before).get("page").getAsInt());
        assertEquals("CConnect", names(list).get(6));

        list.smoothScrollBy(0, 5000);
        // A condition that is never true makes this a plain one-second idle, giving any request
        // time to be sent.
        Host.idleUntil(() -> false, 1000);
        // The answer to page 2 ended paging, so a further scroll must send nothing.
        assertEquals(before + 1, wallCalls().size());

        list.scrollToPosition(0);
        // The list is brought back to the top before the pull, because pull to refresh acts from
        // the top.
        Host.idleUntil(() -> !list.canScrollVertically(-1), 2000);
        RecyclerView.Adapter paged = list.getAdapter();
        Host.pullToRefresh((SwipeRefreshLayout) dash.findViewById(R.id.swipeRefresh_layout));
        // A new adapter instance is the sign that the refresh answer has been shown.
        Host.idleUntil(() -> list.getAdapter() != paged, 5000);
        assertEquals(1, wallCalls().get(before + 1).get("page").getAsInt());
        assertEquals(5, list.getAdapter().getItemCount());

        synchronized (server) {
            // With this key set, the server ends paging with a null "next" instead of an empty
            // one.
            server.state.add("wallLastNext", JsonNull.INSTANCE);
        }
        try {
            list.smoothScrollBy(0, 5000);
            Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000);
            list.smoothScrollBy(0, 5000);
            Host.idleUntil(() -> false, 1000);
            // The calls from offset before onward are page 2, the refresh's page 1 and page 2
            // again, so before + 3 proves the last scroll sent nothing.
            assertEquals(before + 3, wallCalls().size());
            assertEquals(7, list.getAdapter().getItemCount());
        } finally {
            synchronized (server) {
                server.state.remove("wallLastNext");
            }
        }
    }

    @Test
    public void aScrollThatFailedOrFoundNoNetworkLetsTheNextScrollLoadThePage() {
        Activity dash = Host.signIn("rahul", "Welcome@123");
        RecyclerView list = openWall(dash);
        int before = wallCalls().size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The first scroll runs with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.smoothScrollBy(0, 5000);
        Host.idleUntil(() -> false, 500);
        shadowOf(cm).setActiveNetworkInfo(online);
        // A path the stand-in does not serve, so the page request fails.
        AppConstants.baseUrl = server.baseUrl() + "down/";
        // The second scroll runs online but against an unserved path; neither attempt reaches the
        // wall endpoint, so the count stays unchanged.
        list.smoothScrollBy(0, 5000);
        Host.idleUntil(() -> false, 1000);
        AppConstants.baseUrl = server.baseUrl();
        assertEquals(before, wallCalls().size());

        list.smoothScrollBy(0, 5000);
        // A third scroll must still load, and as page 2, so the failed attempts left the list
        // neither stuck nor one page ahead.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000));
        assertEquals(2, wallCalls().get(before).get("page").getAsInt());
    }

    @Test
    public void tappingAFilterReloadsThatSourceAndOnlyTheLastOfTwoQuickTapsShows() {
        Activity dash = Host.signIn("rahul", "Welcome@123");
        RecyclerView list = openWall(dash);
        ViewGroup filters = dash.findViewById(R.id.filter_linear);
        filters.getChildAt(1).performClick();
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        List<JsonObject> calls = wallCalls();
        // One tap on the Facebook filter reloads from page 1 with that feed type.
        assertEquals("Facebook", calls.get(calls.size() - 1).get("feedType").getAsString());
        assertEquals(1, calls.get(calls.size() - 1).get("page").getAsInt());
        assertEquals(List.of("Network News", "Network News"), names(list));
        // The filter icons swap between their active and plain drawables.
        assertEquals(R.drawable.all_filter, resId(filters.getChildAt(0)));
        assertEquals(R.drawable.facebook_filter_active, resId(filters.getChildAt(1)));

        // The All and Twitter filters are tapped back to back before either answer is shown.
        filters.getChildAt(0).performClick();
        filters.getChildAt(2).performClick();
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 3, 5000);
        // The extra second gives a late answer for All time to replace the rows; only Twitter rows
        // may remain.
        Host.idleUntil(() -> false, 1000);
        assertEquals(List.of("Network Updates", "Network Updates", "Network Updates"), names(list));
    }
}
