/*
 * Checks that a refreshed push token is stored in AppPreferences, subscribes the app to its topic,
 * and reaches the server in a User/updateToken call made after the next sign-in. updateTokenCall
 * scans the server's request log for that call and token.
 */
package in.weldalix.cconnect.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.utils.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstaneIdTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * Returns the body of the first logged updateToken call that carries this exact token, or
     * null; bodies without a firebaseToken field are skipped.
     */
    private static JsonObject updateTokenCall(StubServer server, String token) {
        synchronized (server) {
            for (JsonObject call : server.log) {
                JsonObject body = call.getAsJsonObject("body");
                if ("User/updateToken".equals(call.get("path").getAsString()) && body.has("firebaseToken")
                        && token.equals(body.get("firebaseToken").getAsString())) {
                    return body;
                }
            }
        }
        return null;
    }

    @Test
    public void newTokenIsStoredSubscribedAndSentAtNextLogin() throws Exception {
        FirebaseInstanceId.setToken("token-rahul-1");
        // The service is created and its refresh callback is called directly, with no Firebase
        // backend involved.
        Robolectric.buildService(FirebaseInstaneId.class).create().get().onTokenRefresh();

        assertEquals("token-rahul-1", AppPreferences.getFirebaseToken(RuntimeEnvironment.getApplication()));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("TopConnectPreProdAndroid"));

        StubServer server = Host.server();
        Host.signIn("rahul", "Welcome@123");
        // The token call follows sign-in in the background, so this waits up to 10 s for it to
        // appear in the log.
        assertTrue(Host.idleUntil(() -> updateTokenCall(server, "token-rahul-1") != null, 10000));
        // The body must pair the token with the code of the user who signed in.
        assertEquals("CC1001", updateTokenCall(server, "token-rahul-1").get("userCode").getAsString());
    }
}
