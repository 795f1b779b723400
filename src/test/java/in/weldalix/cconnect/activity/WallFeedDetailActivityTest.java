/*
 * Checks the wall-post detail screen that opens when a post's text on the wall list is tapped. A
 * test signs in, opens the wall through CiiFeedsFragmentTest.openWall and clicks a row. It then
 * takes the Intent that the click recorded on the Robolectric application shadow and builds the
 * detail activity from that Intent after a round trip through a Parcel. The class setup starts the
 * shared host server once, before any test signs in.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.CiiFeedsFragmentTest;
import in.weldalix.cconnect.model_beans.FeedsModel;

@RunWith(RobolectricTestRunner.class)
public class WallFeedDetailActivityTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.server();
    }

    /** Starts the detail screen on the Intent the wall sent, passed through a Parcel as the system does. */
    private static WallFeedDetailActivity detail(Intent sent) {
        // Writing the Intent out and reading it back makes the parcelable feed extra go through
        // real serialization, so a field the model drops shows up as a wrong value on the detail
        // screen.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinding to the start is required, or createFromParcel would read from past the end of
        // the written data.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(WallFeedDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    @Test
    public void aLongPostIsTrimmedAndOpensTheSamePostInDetail() {
        RecyclerView list = CiiFeedsFragmentTest.openWall(Host.signIn("rahul", "Welcome@123"));
        TextView message = Host.row(list, 1).findViewById(R.id.txt_feed);
        String full = "The Annual Session brought together more than five hundred business leaders, ministers and economists"
                + " to debate growth, jobs and the energy transition over two days of panels and workshops.";
        // The full post is longer than the cut-off, so the row must show exactly its first 126
        // characters followed by " Read more...".
        assertEquals(full.substring(0, 126) + " Read more...", message.getText().toString());

        message.performClick();
        // Robolectric only records the started Intent and does not launch it, so the detail screen
        // is built here by hand.
        WallFeedDetailActivity detail = detail(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Network News", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(full, ((TextView) detail.findViewById(R.id.txt_feed)).getText().toString());
        // The badge is identified by the resource it was created from, which must be the one for
        // the post's source.
        assertEquals(R.drawable.faceook_badge, shadowOf(((ImageView) detail.findViewById(R.id.img_feed_type)).getDrawable()).getCreatedFromResId());
        assertTrue(detail.findViewById(R.id.img_feed).isShown());
        detail.findViewById(R.id.img_feed).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back on the detail screen ends it instead of leaving it open.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPostWithoutAuthorOrEntitiesShowsItsTextAndOneWithoutAnyPostCloses() {
        RecyclerView list = CiiFeedsFragmentTest.openWall(Host.signIn("rahul", "Welcome@123"));
        Host.row(list, 1).findViewById(R.id.txt_feed).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The post from row 1 is taken out, its author and entities are set to null, and it is put
        // back under the same key, so the screen has to render the text without them.
        FeedsModel feed = sent.getParcelableExtra("feed_model");
        feed.setUser(null);
        feed.setEntities(null);
        WallFeedDetailActivity detail = detail(sent.putExtra("feed_model", feed));
        assertTrue(((TextView) detail.findViewById(R.id.txt_feed)).getText().toString().startsWith("The Annual Session brought together"));

        // Built with no extras at all, the activity is expected to finish itself during setup.
        assertTrue(Robolectric.buildActivity(WallFeedDetailActivity.class).setup().get().isFinishing());
    }
}
