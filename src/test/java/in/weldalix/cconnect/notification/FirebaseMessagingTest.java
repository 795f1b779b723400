/*
 * Feeds data-only RemoteMessages to the app's FirebaseMessaging service and checks the
 * notifications that the NotificationManager shadow records. receive builds each message, posted
 * lists what was shown, and tap extracts the Intent saved in a notification's content
 * PendingIntent. Robolectric resets the application for each test, so the counts only cover that
 * test's messages.
 */
package in.weldalix.cconnect.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.activity.SplashScreen;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * A null title leaves out all four text keys and a null URL leaves out imageUrl, so one call
     * can build either a full or a bare message.
     */
    private static void receive(String title, String imageUrl) {
        Map<String, String> data = new HashMap<>();
        if (imageUrl != null) data.put("imageUrl", imageUrl);
        if (title != null) data.put("contentTitle", title);
        if (title != null) data.put("contentText", "Members meet at 6 pm");
        if (title != null) data.put("summaryText", "Agenda inside");
        if (title != null) data.put("setTickerText", "New event");
        Robolectric.buildService(FirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagePostsOneNotificationThatOpensSplash() throws Exception {
        // The image is served from the server's files path, so it is expected to load into the
        // big-picture extra.
        receive("Annual meet", Host.server().baseUrl() + "files/feed_thumb_1.png");

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        for (Notification n : posted) {
            assertEquals("Annual meet", n.extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            assertEquals(NotificationHelper.CHANNEL_ID, n.getChannelId());
            // Tapping the notification must open SplashScreen, not a screen further into the app.
            assertEquals(SplashScreen.class.getName(), tap(n).getComponent().getClassName());
        }
        // The message is also saved in the stored notification list, and this one is expected
        // first.
        assertEquals("Annual meet", AppPreferences.getNotifications(RuntimeEnvironment.getApplication()).get(0).getTitle());
    }

    @Test
    public void messageWithoutTextsOrLoadableImageStillPostsWithFallbacks() throws Exception {
        // No text keys and an image path the server does not have: the notification must still
        // post, with no picture.
        receive(null, Host.server().baseUrl() + "files/missing.png");

        List<Notification> posted = posted();
        assertEquals(1, posted.size());
        boolean fallback = false;
        for (Notification n : posted) {
            assertNull(n.extras.get(Notification.EXTRA_PICTURE));
            // Accumulated over all posted notifications; true once any one has both fallback
            // texts.
            fallback |= "Notification".equals(n.extras.getString(Notification.EXTRA_TITLE))
                    && "Top Connect".equals(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(fallback);
    }

    @Test
    public void eachBuilderNotificationStacksAndKeepsItsOwnTap() {
        receive("First", null);
        receive("Second", null);

        // Counted rather than taken by index, so the check does not depend on the order the shadow
        // lists them in.
        int first = 0;
        for (Notification n : posted()) {
            if ("First".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                first++;
                // The first notification's tap still carries its own title after the second is
                // posted, so the second did not replace it.
                assertEquals("First", tap(n).getStringExtra("notification_title"));
            }
        }
        assertEquals(1, first);
        assertEquals(2, posted().size());
    }
}
