/*
 * Drives the member filter screen end to end from the dashboard's members tab, checking the
 * selected count, the ids sent to the members query and the dashboard's filter badge. The helpers
 * build on each other: openFilter captures the intent the dashboard started for a result and
 * builds the FilterActivity from it, list finds each tab's RecyclerView through its fragment, tick
 * and ticked act on those lists, and apply hands the result back so the dashboard reloads. Tests
 * must open the filter through openFilter before calling the others, because they all read lists
 * that exist only once both fragments have views.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.IndustryFilterFragment;
import in.weldalix.cconnect.fragments.MembersFragmentTest;
import in.weldalix.cconnect.fragments.SectorFilterFragment;
import in.weldalix.cconnect.selection.FilterItem;
import in.weldalix.cconnect.selection.SelectionAdapter;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * Sets up the shared server through Host once for the whole class, before any test reaches the
     * dashboard.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Taps the filter button and starts the FilterActivity it asked for; returns it once both lists show. */
    static FilterActivity openFilter(Activity dashboard) {
        dashboard.findViewById(R.id.btn_filter).performClick();
        // Reading the next started-for-result intent takes it off the dashboard's record, so each
        // openFilter call sees the activity started by its own click.
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // setup runs create, start and resume, but the fragment lists may appear later, hence the
        // wait below of up to ten seconds for both views.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> list(filter, IndustryFilterFragment.class) != null
                && list(filter, SectorFilterFragment.class) != null, 10000));
        return filter;
    }

    static RecyclerView list(FilterActivity filter, Class<?> type) {
        for (Fragment f : filter.getSupportFragmentManager().getFragments()) {
            // A fragment counts only if it is of the requested class and its view already exists;
            // that root view is cast straight to RecyclerView, and null comes back while no such
            // fragment has a view.
            if (type.isInstance(f) && f.getView() != null) return (RecyclerView) f.getView();
        }
        return null;
    }

    /** Shows the tab (0 Industry, 1 Location) and taps the row with that label. */
    static void tick(FilterActivity filter, int tab, String label) {
        ((TabLayout) filter.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The condition is already true, so this call is made only for its idling, letting the
        // newly selected tab settle before its rows are read.
        Host.idleUntil(() -> true, 100);
        RecyclerView list = list(filter, tab == 0 ? IndustryFilterFragment.class : SectorFilterFragment.class);
        // Only rows currently attached to the list are searched, and each row is taken to be the
        // TextView itself; a label outside the attached rows ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static List<FilterItem> ticked(FilterActivity filter, Class<?> type) {
        // Casts the adapter to SelectionAdapter, so this only works on the two filter lists, and
        // returns the items it holds as selected.
        return ((SelectionAdapter) list(filter, type).getAdapter()).getSelectedItems();
    }

    static String selected(FilterActivity filter) {
        return ((TextView) filter.findViewById(R.id.txt_selected_count)).getText().toString();
    }

    /** Taps Apply and hands the filter screen's result back to the dashboard, as the system does. */
    static void apply(Activity dashboard, FilterActivity filter, Intent request) {
        // Apply must finish the screen here; the result code and data recorded by the filter's
        // shadow then go to the dashboard, with the filter's launch intent given as the request.
        filter.findViewById(R.id.txt_apply).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(dashboard).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void appliedFilterReloadsMembersWithTheChosenIds() throws Exception {
        Activity dashboard = MembersFragmentTest.membersTab();
        FilterActivity filter = openFilter(dashboard);
        // Once both lists show, the progress bar is gone; the server's data gives eight industries
        // and six locations.
        assertEquals(View.GONE, filter.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(8, list(filter, IndustryFilterFragment.class).getAdapter().getItemCount());
        assertEquals(6, list(filter, SectorFilterFragment.class).getAdapter().getItemCount());
        // Count trace: Textiles and Steel make 2, Chennai on the Location tab makes 3 because the
        // count spans both tabs, and tapping Steel again unticks it, back to 2.
        tick(filter, 0, "Textiles");
        tick(filter, 0, "Steel");
        assertEquals("2 Selected", selected(filter));
        tick(filter, 1, "Chennai");
        assertEquals("3 Selected", selected(filter));
        tick(filter, 0, "Steel");
        assertEquals("2 Selected", selected(filter));

        // Only Textiles and Chennai remain, so the members query carries sector id 12 and city id
        // 5, and the dashboard badge shows the same total of 2 as the filter screen did.
        apply(dashboard, filter, filter.getIntent());
        assertTrue(MembersFragmentTest.narrowedTo(dashboard, "CFO, Nair Textiles"));
        assertEquals("[\"12\"]", MembersFragmentTest.lastUsersCall().get("sectors").toString());
        assertEquals("[\"5\"]", MembersFragmentTest.lastUsersCall().get("cities").toString());
        TextView badge = dashboard.findViewById(R.id.txt_filter_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void clearAsksFirstThenUnticksEverything() throws Exception {
        Activity dashboard = MembersFragmentTest.membersTab();
        FilterActivity filter = openFilter(dashboard);
        tick(filter, 0, "Textiles");
        tick(filter, 1, "Chennai");
        assertEquals("2 Selected", selected(filter));

        // Clearing asks first: the negative button leaves both ticks in place, and only the
        // positive one empties both lists.
        filter.findViewById(R.id.text_clear_filter).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to clear all selected filters?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2 Selected", selected(filter));

        filter.findViewById(R.id.text_clear_filter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles briefly so the cleared selection has reached both adapters and the count label.
        Host.idleUntil(() -> true, 100);
        assertEquals("0 Selected", selected(filter));
        assertEquals(0, ticked(filter, IndustryFilterFragment.class).size() + ticked(filter, SectorFilterFragment.class).size());
        // Clearing unticks rows but keeps both tabs.
        assertEquals(2, ((TabLayout) filter.findViewById(R.id.tab_layout)).getTabCount());

        // With nothing ticked after a clear, Apply leaves the screen open, unlike the end of the
        // next test, where ticks are removed one by one after a filter was applied and Apply still
        // finishes.
        filter.findViewById(R.id.txt_apply).performClick();
        assertFalse(filter.isFinishing());
    }

    @Test
    public void reopenedFilterKeepsTheTicksAndSendsOnlyTheLastChoice() throws Exception {
        Activity dashboard = MembersFragmentTest.membersTab();
        FilterActivity filter = openFilter(dashboard);
        tick(filter, 0, "Textiles");
        tick(filter, 1, "Chennai");
        apply(dashboard, filter, filter.getIntent());

        // Reopening restores the applied ticks: Textiles with id 12 and Chennai with id 5.
        FilterActivity again = openFilter(dashboard);
        assertEquals("2 Selected", selected(again));
        assertEquals(12, ticked(again, IndustryFilterFragment.class).get(0).getId());
        assertEquals(5, ticked(again, SectorFilterFragment.class).get(0).getId());
        // Swapping Textiles for Steel changes only the sector list: Steel's id 13 is sent while
        // the city id 5 stays.
        tick(again, 0, "Textiles");
        tick(again, 0, "Steel");
        apply(dashboard, again, again.getIntent());
        // That pair matches no member, so the grid empties and a toast reports it.
        assertTrue(Host.idleUntil(() -> MembersFragmentTest.rows(dashboard) == 0, 10000));
        assertEquals("[\"13\"]", MembersFragmentTest.lastUsersCall().get("sectors").toString());
        assertEquals("[\"5\"]", MembersFragmentTest.lastUsersCall().get("cities").toString());
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());

        FilterActivity last = openFilter(dashboard);
        // Unticking the last two leaves 0 selected; applying then sends empty lists, the grid
        // returns to all six members and the badge is hidden.
        tick(last, 0, "Steel");
        tick(last, 1, "Chennai");
        assertEquals("0 Selected", selected(last));
        apply(dashboard, last, last.getIntent());
        assertTrue(Host.idleUntil(() -> MembersFragmentTest.rows(dashboard) == 6, 10000));
        assertEquals("[]", MembersFragmentTest.lastUsersCall().get("sectors").toString());
        assertEquals("[]", MembersFragmentTest.lastUsersCall().get("cities").toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.txt_filter_count).getVisibility());
    }
}
