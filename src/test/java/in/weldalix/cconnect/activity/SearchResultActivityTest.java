/*
 * Tests the feed search screen, opened from the dashboard toolbar's search item. A query typed
 * into edit_search is submitted with the search image, and the results appear in a feed list
 * inside a fragment. HomeFragmentTest.server() prepares the server with its feed data. Host.calls
 * lists the request bodies sent to Feed/getFeeds, so the tests check what the app sent as well as
 * what it shows.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.HomeFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        HomeFragmentTest.server();
    }

    private static SearchResultActivity openSearch() {
        // The search menu action is fired directly on the toolbar's menu, not through a click on a
        // view.
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        ((Toolbar) dash.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        return (SearchResultActivity) Host.next(2000);
    }

    private static void search(SearchResultActivity screen, String text) {
        ((TextView) screen.findViewById(R.id.edit_search)).setText(text);
        screen.findViewById(R.id.image_search).performClick();
    }

    @Test
    public void searchShowsTheMatchingPostsWithTheirFirstSector() {
        SearchResultActivity screen = openSearch();
        // Counted before searching, so the test can assert that exactly one new getFeeds request
        // was made.
        int before = Host.calls("Feed/getFeeds").size();
        // The surrounding spaces are deliberate: the request must carry "Textile" with them
        // trimmed off.
        search(screen, " Textile ");
        Host.idleUntil(() -> screen.findViewById(R.id.feed_recycler_view) != null, 2000);
        RecyclerView list = screen.findViewById(R.id.feed_recycler_view);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        List<JsonObject> sent = Host.calls("Feed/getFeeds");
        assertEquals("Textile", sent.get(sent.size() - 1).get("search").getAsString());
        assertEquals(before + 1, sent.size());
        View row = Host.row(list, 0);
        assertEquals("Textile PLI scheme deadline extended", HomeFragmentTest.text(row, R.id.feed_description_text));
        // The row shows only the post's first sector, here "Textiles".
        assertEquals("Textiles", HomeFragmentTest.text(row, R.id.feed_sector_textView));
    }

    @Test
    public void shortTextIsRefusedAndNoMatchShowsNoResults() {
        SearchResultActivity screen = openSearch();
        // " ab " is two characters once trimmed, below the minimum of three. A toast is shown and
        // no result fragment is added.
        search(screen, " ab ");
        assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.frame_container));

        search(screen, "zzqx");
        // The result fragment appears later, so the view is null-checked before its visibility is
        // read.
        assertTrue(Host.idleUntil(() -> screen.findViewById(R.id.feed_no_data_available) != null
                && screen.findViewById(R.id.feed_no_data_available).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.feed_recycler_view).getVisibility());
        assertTrue(Host.texts(screen).contains("No results found"));
    }
}
