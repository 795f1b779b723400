/*
 * Checks how push notifications are stored and listed. receive() feeds a hand-built RemoteMessage
 * straight into the app's FirebaseMessaging service. NotificationActivity, opened from the
 * dashboard menu, from the Settings tab, or built directly, must then list what arrived. The tests
 * cover a row's text and timestamp, newest-first ordering, hiding the image of a message that had
 * no imageUrl, the empty-state view, and images on rows that are reused while scrolling.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.notification.FirebaseMessaging;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static void receive(String title, String imageUrl) {
        // summaryText is always the title plus " details", which the list test looks for. imageUrl
        // is left out entirely when null, rather than sent empty.
        Map<String, String> data = new HashMap<>();
        data.put("contentTitle", title);
        data.put("summaryText", title + " details");
        if (imageUrl != null) data.put("imageUrl", imageUrl);
        // Creates the service through Robolectric and calls onMessageReceived directly, so no
        // messaging connection is involved.
        Robolectric.buildService(FirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static boolean loaded(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycle_list);
        // The list is measured and laid out at a fixed 480 by 800 pixels, so that it binds rows
        // and getChildCount reflects how many fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only rows attached after layout are counted, so the expected number must fit on screen.
        // Passing -1 never matches and only forces the layout.
        return list.getChildCount() == rows;
    }

    @Test
    public void dashboardMenuAndSettingsOpenTheReceivedNotifications() throws Exception {
        Activity dashboard = Host.signIn("rahul", "Welcome@123");
        receive("Annual meet", Host.server().baseUrl() + "files/feed_thumb_1.png");

        shadowOf(dashboard).clickMenuItem(R.id.menu_notification);
        Activity list = Host.next(5000);
        assertTrue(loaded(list, 1));
        List<String> texts = Host.texts(list);
        assertTrue(texts.toString(), texts.contains("Annual meet"));
        assertTrue(texts.contains("Annual meet details"));
        // The last text on screen must be the row's time: a three-letter month, two-digit day,
        // four-digit year, a comma, then hh:mm followed by AM or PM.
        assertTrue(texts.toString(), texts.get(texts.size() - 1).matches("\\w{3} \\d\\d \\d{4},\\d\\d:\\d\\d [AP]M"));
        ImageView image = list.findViewById(R.id.img_notification);
        assertTrue(list.findViewById(R.id.img_notification).isShown());

        ((TabLayout) dashboard.findViewById(R.id.bottom_tabs)).getTabAt(3).select();
        // Tab index 3 is the fourth tab. Its linear_notification entry exists only once the tab's
        // content has loaded, hence this wait before the click.
        Host.idleUntil(() -> dashboard.findViewById(R.id.linear_notification) != null, 5000);
        dashboard.findViewById(R.id.linear_notification).performClick();
        assertTrue(Host.texts(Host.next(5000)).contains("Annual meet"));
    }

    @Test
    public void listShowsNewestFirstHidesMissingImagesAndSaysWhenEmpty() throws Exception {
        // Nothing has been received in this test yet, so the no-data view must be shown.
        Activity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(empty.findViewById(R.id.feed_no_data_available).isShown());

        receive("Older", Host.server().baseUrl() + "files/feed_thumb_2.png");
        // Received second, so this one must come first in the list. It has no imageUrl, so its row
        // image must be hidden.
        receive("Newer", null);
        Activity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(loaded(list, 2));
        assertFalse(list.findViewById(R.id.feed_no_data_available).isShown());
        RecyclerView rows = list.findViewById(R.id.recycle_list);
        List<String> texts = Host.texts(list);
        assertTrue(texts.toString(), texts.indexOf("Newer") < texts.indexOf("Older") && texts.indexOf("Newer") >= 0);
        assertFalse(rows.getChildAt(0).findViewById(R.id.img_notification).isShown());
        assertTrue(rows.getChildAt(1).findViewById(R.id.img_notification).isShown());
    }

    @Test
    public void rowsScrolledIntoViewShowTheirImages() throws Exception {
        // Sixteen notifications are more than fit in the 800-pixel list, so rows get reused while
        // scrolling. The one without an image is newest and sits at the top.
        for (int i = 0; i < 15; i++) {
            receive("With image " + i, Host.server().baseUrl() + "files/feed_thumb_1.png");
        }
        receive("Without image", null);
        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycle_list);
        loaded(activity, -1);
        // Ten scrolls of 80 pixels move 800 pixels down, taking the imageless top row out of view.
        // Every row still attached must then show its image, even if its view was reused from that
        // row.
        for (int i = 0; i < 10; i++) {
            rows.scrollBy(0, 80);
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue(rows.getChildAt(i).findViewById(R.id.img_notification).isShown());
        }
    }
}
