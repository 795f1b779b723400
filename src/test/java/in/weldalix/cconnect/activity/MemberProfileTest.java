/*
 * Opens member profiles from the members grid and checks what MemberProfile shows. row finds a
 * grid row by its designation text, and profile taps that row's lin_member area from the members
 * tab and returns the activity Host reports next. Both tests go through profile, so the grid must
 * show the requested designation.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.MembersFragmentTest;
import in.weldalix.cconnect.tagview.TagView;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The grid row whose designation line reads so. */
    public static View row(Activity dashboard, String designation) {
        // Only rows currently laid out in the grid are searched, so a member outside them is not
        // found and the AssertionError below is thrown.
        RecyclerView grid = dashboard.findViewById(R.id.member_recyclerview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.member_designation)).getText().toString().equals(designation)) return row;
        }
        throw new AssertionError("no row " + designation);
    }

    public static Activity profile(String designation) throws Exception {
        Activity dashboard = MembersFragmentTest.membersTab();
        row(dashboard, designation).findViewById(R.id.lin_member).performClick();
        // Waits up to ten seconds for the activity the tap starts.
        return Host.next(10000);
    }

    @Test
    public void rowOpensTheMembersProfile() throws Exception {
        Activity profile = profile("CFO, Nair Textiles");
        assertEquals(MemberProfile.class, profile.getClass());
        List<String> texts = Host.texts(profile);
        // Passing the collected texts as the message shows everything on screen if an expected
        // line is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Priya Nair", "CFO, Nair Textiles", "Chennai, India",
                "About the company", "Cotton and blended fabrics for export markets.")));
        TagView tags = profile.findViewById(R.id.tag_group);
        // The two tags appear in this order: Textiles, then Banking & Finance.
        assertEquals(2, tags.getChildCount());
        assertEquals("Textiles", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Banking & Finance", ((TextView) tags.getChildAt(1)).getText().toString());
        ImageView photo = profile.findViewById(R.id.member_imageView);
        // The photo is loaded through Glide after the screen opens, so the test polls for a
        // GlideDrawable for up to ten seconds.
        assertTrue(Host.idleUntil(() -> photo.getDrawable() instanceof GlideDrawable, 10000));
    }

    @Test
    public void noAboutTextHidesItsHeading() throws Exception {
        Activity profile = profile("Head of IT, Shah Infotech");
        // With no about text its heading is hidden, while the member's name still shows.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_title_about_company).getVisibility());
        assertTrue(Host.texts(profile).contains("Amit Shah"));
    }
}
