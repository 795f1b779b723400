/*
 * Drives the message screen end to end under Robolectric. A member's Message button, tapped on a
 * Members tab row or on a profile, opens MessageActivity. Text typed there is sent, and the result
 * is checked against the inbox the server records in its state. Each test counts the recipient's
 * inbox before sending and compares the count afterwards, so messages left by earlier tests do not
 * affect the result.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.MembersFragmentTest;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Set once per class in server() before any test runs. The helpers lock on this object while
     * they read its state.
     */
    static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    static int messagesTo(String userCode) {
        synchronized (server) {
            JsonArray inbox = server.state.getAsJsonObject("messages").getAsJsonArray(userCode);
            // A user with no inbox array yet counts as zero messages, so the count taken before a
            // first send does not fail on null.
            return inbox == null ? 0 : inbox.size();
        }
    }

    static JsonObject lastMessageTo(String userCode) {
        synchronized (server) {
            JsonArray inbox = server.state.getAsJsonObject("messages").getAsJsonArray(userCode);
            // Unlike messagesTo, this assumes the inbox exists and is not empty. The tests only
            // call it after a send has already been counted.
            return inbox.get(inbox.size() - 1).getAsJsonObject();
        }
    }

    /**
     * Fills edit_message and taps the send image, so the send goes through the same click path a
     * user's tap takes.
     */
    static void send(Activity message, String text) {
        ((TextView) message.findViewById(R.id.edit_message)).setText(text);
        message.findViewById(R.id.image_send).performClick();
    }

    @Test
    public void rowMessageButtonSendsToThatMember() throws Exception {
        Activity dashboard = MembersFragmentTest.membersTab();
        MemberProfileTest.row(dashboard, "Head of IT, Shah Infotech").findViewById(R.id.btn_message).performClick();
        Activity message = Host.next(10000);
        assertEquals(MessageActivity.class, message.getClass());
        assertTrue(Host.texts(message).contains("Amit Shah"));
        int before = messagesTo("CC1003");
        send(message, "Shall we meet at the summit?");
        // The screen finishing is the sign that the send went through. The toast and inbox checks
        // below depend on it.
        assertTrue(Host.idleUntil(message::isFinishing, 10000));
        assertEquals("Your message has been sent to Amit Shah", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, messagesTo("CC1003"));
        assertEquals("CC1001", lastMessageTo("CC1003").get("from").getAsString());
        assertEquals("Shall we meet at the summit?", lastMessageTo("CC1003").get("message").getAsString());
    }

    @Test
    public void profileMessageButtonSendsToThatMember() throws Exception {
        Activity profile = MemberProfileTest.profile("Managing Director, Singh Steel");
        profile.findViewById(R.id.btn_message).performClick();
        Activity message = Host.next(10000);
        int before = messagesTo("CC1005");
        send(message, "Do you supply long steel products?");
        assertTrue(Host.idleUntil(message::isFinishing, 10000));
        assertEquals(before + 1, messagesTo("CC1005"));
        assertEquals("Do you supply long steel products?", lastMessageTo("CC1005").get("message").getAsString());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        Activity dashboard = MembersFragmentTest.membersTab();
        MemberProfileTest.row(dashboard, "CFO, Nair Textiles").findViewById(R.id.btn_message).performClick();
        Activity message = Host.next(10000);
        int before = messagesTo("CC1002");
        // Whitespace-only text must count as empty: nothing reaches the inbox and the screen stays
        // open.
        send(message, "   ");
        // The condition never holds, so this only gives any send half a second to reach the server
        // before the count is compared.
        Host.idleUntil(() -> false, 500);
        assertEquals(before, messagesTo("CC1002"));
        assertFalse(message.isFinishing());
    }
}
