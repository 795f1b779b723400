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

@RunWith(RobolectricTestRunner.class)
public class WallFeedDetailActivityTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.server();
    }

    @Test
    public void aLongPostIsTrimmedAndOpensTheSamePostInDetail() {
        RecyclerView list = CiiFeedsFragmentTest.openWall(Host.signIn("rahul", "Welcome@123"));
        TextView message = Host.row(list, 1).findViewById(R.id.txt_feed);
        String full = "The Annual Session brought together more than five hundred business leaders, ministers and economists"
                + " to debate growth, jobs and the energy transition over two days of panels and workshops.";
        assertEquals(full.substring(0, 126) + " Read more...", message.getText().toString());

        message.performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WallFeedDetailActivity detail = Robolectric.buildActivity(WallFeedDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        assertEquals("Network News", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(full, ((TextView) detail.findViewById(R.id.txt_feed)).getText().toString());
        assertEquals(R.drawable.faceook_badge, shadowOf(((ImageView) detail.findViewById(R.id.img_feed_type)).getDrawable()).getCreatedFromResId());
        assertTrue(detail.findViewById(R.id.img_feed).isShown());
        detail.findViewById(R.id.img_feed).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }
}
