/*
 * Tests the dashboard's home list, which loads from "Feed/getFeeds" in pages: five rows after the
 * first page and six after the second. Tests act by asking Host.row for positions, pulling to
 * refresh, switching tabs while the network shadow reports no connection, and tapping the
 * engagement controls. They then check the request bodies the stub server recorded and what the
 * rows show. One test swaps the server's "feeds" array while holding the server's lock and puts
 * the saved array back in finally. text and allRows are public so that other classes can reuse
 * them.
 */
package in.weldalix.cconnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.CII_Dashboard;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept so that tests can change the "feeds" array the server answers from.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }


    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView homeList(CII_Dashboard dash, int rows) {
        RecyclerView list = dash.findViewById(R.id.feed_recycler_view);
        // Fails the test unless the adapter reaches exactly this count within five seconds.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == rows, 5000));
        return list;
    }

    /** The home list with both pages loaded, scrolled as a user would. */
    public static RecyclerView allRows(CII_Dashboard dash) {
        RecyclerView list = homeList(dash, 5);
        // Asking for row 4, the last row of the first page, is what starts the load of the second
        // page.
        Host.row(list, 4);
        return homeList(dash, 6);
    }

    @Test
    public void pagesLoadAsTheListScrollsAndRowsShowTheUsersSector() {
        int before = Host.calls("Feed/getFeeds").size();
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        RecyclerView list = homeList(dash, 5);
        Host.row(list, 4);
        homeList(dash, 6);
        // Two one-second idles, with the last row requested in between, give a third request the
        // chance to appear if paging failed to stop.
        Host.idleUntil(() -> false, 1000);
        Host.row(list, 5);
        Host.idleUntil(() -> false, 1000);
        List<JsonObject> sent = Host.calls("Feed/getFeeds").subList(before, Host.calls("Feed/getFeeds").size());
        assertEquals(2, sent.size());
        // The first request carries no "page" field at all, while the second asks for page 2.
        assertFalse(sent.get(0).has("page"));
        assertEquals(2, sent.get(1).get("page").getAsInt());
        assertEquals(6, list.getAdapter().getItemCount());

        String[] titles = {"Auto component exports rise 12%", "Digital public infrastructure for MSMEs", "Solar capacity auction results",
                "EV supply chain roundtable", "Cybersecurity advisory for members", "Green hydrogen mission update"};
        String[] sectors = {"Automotive", "IT & ITeS", "Renewable Energy", "Automotive", "IT & ITeS", "Renewable Energy"};
        // Rows keep the server's order, and each shows its own sector.
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], text(Host.row(list, i), R.id.feed_description_text));
            assertEquals(sectors[i], text(Host.row(list, i), R.id.feed_sector_textView));
        }
    }

    @Test
    public void pullToRefreshLoadsTheFirstPageAgain() throws Exception {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        RecyclerView list = allRows(dash);
        // Row 0 is requested so the top of the list is in view before the pull.
        Host.row(list, 0);
        int before = Host.calls("Feed/getFeeds").size();
        SwipeRefreshLayout swipe = dash.findViewById(R.id.swipeRefresh_layout);
        Host.pullToRefresh(swipe);
        assertTrue(Host.idleUntil(() -> Host.calls("Feed/getFeeds").size() > before, 5000));
        // A refresh starts over without a "page" field, and the list drops back to the five rows
        // of the first page.
        assertFalse(Host.calls("Feed/getFeeds").get(before).has("page"));
        homeList(dash, 5);
        assertEquals("Auto component exports rise 12%", text(Host.row(list, 0), R.id.feed_description_text));
    }

    @Test
    public void noDataShowsOnlyForAnEmptyListAndGoesWhenRowsCome() throws Exception {
        JsonArray seed;
        synchronized (server) {
            // The real feed is saved, and an empty array is put in its place, so that the first
            // page comes back with nothing.
            seed = server.state.getAsJsonArray("feeds");
            server.state.add("feeds", new JsonArray());
        }
        try {
            CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
            View noData = dash.findViewById(R.id.feed_no_data_available);
            // The no-data view has to appear for an empty first page.
            assertTrue(Host.idleUntil(() -> noData.getVisibility() == View.VISIBLE, 5000));
            synchronized (server) {
                server.state.add("feeds", seed);
            }
            int before = Host.calls("Feed/getFeeds").size();
            Host.pullToRefresh(dash.findViewById(R.id.swipeRefresh_layout));
            // Sleeping the test thread, rather than idling, waits up to 250 × 20 ms = 5 s for the
            // request to be recorded.
            for (int i = 0; i < 250 && Host.calls("Feed/getFeeds").size() == before; i++) Thread.sleep(20);
            // Page 1 is answered (with a page 2 to come) but not yet shown. Without feed 108, the
            // only one on rahul's second page, that page now comes back empty.
            JsonArray fewer = seed.deepCopy();
            // Walking backwards keeps the removals from shifting entries that have not been
            // checked yet.
            for (int i = fewer.size() - 1; i >= 0; i--) {
                if (fewer.get(i).getAsJsonObject().get("id").getAsString().equals("108")) fewer.remove(i);
            }
            synchronized (server) {
                server.state.add("feeds", fewer);
            }
            RecyclerView list = homeList(dash, 5);
            Host.row(list, 4);
            // The wait ends once the page 2 request has been recorded.
            assertTrue(Host.idleUntil(() -> Host.calls("Feed/getFeeds").size() == before + 2, 5000));
            Host.idleUntil(() -> false, 500);
            assertEquals(2, Host.calls("Feed/getFeeds").get(before + 1).get("page").getAsInt());
            // An empty second page must neither hide the list nor bring back the no-data view, and
            // the first five rows stay.
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, noData.getVisibility());
            assertEquals(5, list.getAdapter().getItemCount());
        } finally {
            synchronized (server) {
                server.state.add("feeds", seed);
            }
        }
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryLoads() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        allRows(dash);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Going offline and then switching to tab 1 and back to tab 0 makes the home list load
        // again with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        TabLayout tabs = dash.findViewById(R.id.bottom_tabs);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        ((View) tabs.getTabAt(0).getCustomView().getParent()).performClick();
        Host.idleUntil(() -> false, 500);
        View error = dash.findViewById(R.id.error_message_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The message is looked up from the decor view.
        assertEquals("No internet connection", text(dash.getWindow().getDecorView(), R.id.message_textView));

        dash.findViewById(R.id.retry_text).performClick();
        // Retrying while still offline keeps the error showing.
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        dash.findViewById(R.id.retry_text).performClick();
        // Once back online, a retry loads both pages again and hides the error.
        allRows(dash);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.feed_recycler_view).getVisibility());
    }

    @Test
    public void likeFollowsTheServersAnswerAndShareOpensTheChooser() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        RecyclerView list = allRows(dash);
        // Each round expects the opposite of the row's current state. For example, 4 likes and not
        // liked must become 5 with the active icon, and the second round returns to 4 with the
        // inactive icon.
        for (int step = 0; step < 2; step++) {
            View row = Host.row(list, 2);
            int likes = Integer.parseInt(text(row, R.id.engagment_like_count));
            boolean liked = shadowOf(((ImageView) row.findViewById(R.id.engagment_like)).getDrawable()).getCreatedFromResId() == R.drawable.ic_like_active;
            row.findViewById(R.id.engagment_like_container).performClick();
            String expected = String.valueOf(liked ? likes - 1 : likes + 1);
            // The row is fetched again inside the wait because the server's answer may rebind it.
            assertTrue(Host.idleUntil(() -> text(Host.row(list, 2), R.id.engagment_like_count).equals(expected), 5000));
            ImageView icon = Host.row(list, 2).findViewById(R.id.engagment_like);
            assertEquals(liked ? R.drawable.ic_like_inactive : R.drawable.ic_like_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        int shares = Integer.parseInt(text(Host.row(list, 2), R.id.engagment_share_count));
        int sent = Host.calls("Engagement/saveEngagement").size();
        Host.row(list, 2).findViewById(R.id.engagment_share_container).performClick();
        // The share count is checked without waiting, so it must rise as soon as the tap happens.
        assertEquals(String.valueOf(shares + 1), text(Host.row(list, 2), R.id.engagment_share_count));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share Intent, whose text ends with the post link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("files/article.html?post=103"));
        assertTrue(Host.idleUntil(() -> Host.calls("Engagement/saveEngagement").size() > sent, 5000));
        // The share is also reported to the server, with "share" as its engagement type.
        assertEquals("share", Host.calls("Engagement/saveEngagement").get(sent).get("engagementType").getAsString());
    }
}
