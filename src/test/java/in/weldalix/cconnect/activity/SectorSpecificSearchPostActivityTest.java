/*
 * Checks that tapping the sector label on a home feed row starts SectorSpecificSearchPostActivity
 * for a result. That screen must title itself with the sector and list only that sector's posts,
 * without repeating the sector label on each row.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.HomeFragmentTest;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectorSpecificSearchPostActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        HomeFragmentTest.server();
    }

    @Test
    public void rowSectorOpensThatSectorsPostsWithoutSectorLabels() {
        CII_Dashboard dash = (CII_Dashboard) Host.signIn("rahul", "Welcome@123");
        RecyclerView home = dash.findViewById(R.id.feed_recycler_view);
        // The home feed must hold its five posts before row 2 is used. That third row's sector is
        // expected to be Renewable Energy.
        assertTrue(Host.idleUntil(() -> home.getAdapter().getItemCount() == 5, 5000));
        Host.row(home, 2).findViewById(R.id.feed_sector_textView).performClick();
        // Robolectric records the started intent instead of launching it. The screen is built from
        // that intent so it receives the same extras.
        Intent intent = shadowOf(dash).getNextStartedActivityForResult().intent;
        SectorSpecificSearchPostActivity posts = Robolectric.buildActivity(SectorSpecificSearchPostActivity.class, intent).setup().get();

        assertEquals("Renewable Energy", posts.getSupportActionBar().getTitle().toString());
        RecyclerView list = posts.findViewById(R.id.feed_recycler_view);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        String[] titles = {"Solar capacity auction results", "EV supply chain roundtable", "Green hydrogen mission update"};
        for (int i = 0; i < 3; i++) {
            View row = Host.row(list, i);
            assertEquals(titles[i], HomeFragmentTest.text(row, R.id.feed_description_text));
            // GONE rather than merely empty, so rows on this screen take no space for a label.
            assertEquals(View.GONE, row.findViewById(R.id.feed_sector_textView).getVisibility());
        }
    }
}
