/*
 * Exercises the login screen against the server: signing in stores the user code, interested
 * sectors and push token, short fields are never sent, a refused or failed sign-in keeps the user
 * on the login screen, remember me fills in the fields, and the terms and privacy links open the
 * URLs from the server's config. signInWith fills both fields and taps sign in without waiting, so
 * each test polls Host for the outcome.
 */
package in.weldalix.cconnect.activity;

import static in.weldalix.cconnect.activity.ProfileScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.notification.FirebaseInstaneId;
import in.weldalix.cconnect.utils.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }


    private static void signInWith(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.login_username_edttxt)).setText(username);
        ((TextView) login.findViewById(R.id.login_passwword_edttxt)).setText(password);
        login.findViewById(R.id.login_sign_in_text).performClick();
    }

    @Test
    public void signInStoresTheUserAndSendsThePushToken() {
        // Setting the token and running the refresh service first gives sign-in a token to send;
        // the wait below looks for an updateToken call pairing it with CC1001.
        FirebaseInstanceId.setToken("push-token-i4");
        Robolectric.buildService(FirebaseInstaneId.class).create().get().onTokenRefresh();
        List<String> sectors = new ArrayList<>();
        // The expected sector ids come from rahul's record on the server, as strings in the
        // record's order.
        ProfileScreens.user(server, "rahul").getAsJsonArray("interested_sectors").forEach(id -> sectors.add(id.getAsString()));
        assertEquals(CII_Dashboard.class, Host.signIn("rahul", "Welcome@123").getClass());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("CC1001", AppPreferences.getUserCode(app));
        assertEquals(sectors, AppPreferences.getInterestedSectorIds(app));
        assertTrue(Host.idleUntil(() -> Host.calls("User/updateToken").stream().anyMatch(b ->
                new JsonPrimitive("CC1001").equals(b.get("userCode")) && new JsonPrimitive("push-token-i4").equals(b.get("firebaseToken"))), 5000));
    }

    @Test
    public void onlyFullFieldsAreSentAndARefusalShowsTheServersMessage() {
        Activity login = Host.startApp();
        int before = Host.calls("Login/verifyLogin").size();
        // Of the four attempts, the first three have an empty or too short field and produce no
        // request; only the wrong password reaches verifyLogin, and the screen shows the server's
        // refusal text.
        signInWith(login, "", "");
        signInWith(login, "ra", "Welcome@123");
        signInWith(login, "rahul", "We");
        signInWith(login, "rahul", "wrong-pass");
        assertTrue(Host.idleUntil(() -> "Incorrect password".equals(text(login, R.id.api_response_messsage)), 5000));
        List<JsonObject> sent = Host.calls("Login/verifyLogin");
        assertEquals(before + 1, sent.size());
        assertEquals("wrong-pass", sent.get(before).get("password").getAsString());
        // No new screen opens within half a second and nothing is saved as logged in.
        assertNull(Host.next(500));
        assertFalse(AppPreferences.isLoggedIn(login));
    }

    @Test
    public void aFailedProfileFetchAfterSignInIsReported() {
        JsonObject rahul = null;
        JsonElement sectors;
        synchronized (server) {
            // Finds rahul's record under the server's lock and keeps his sectors so the finally
            // block can put them back for later tests.
            for (JsonElement u : server.state.getAsJsonArray("users")) {
                if ("rahul".equals(u.getAsJsonObject().get("user_name").getAsString())) {
                    rahul = u.getAsJsonObject();
                }
            }
            sectors = rahul.get("interested_sectors");
            rahul.add("interested_sectors", JsonNull.INSTANCE); // the stand-in then drops the profile call
        }
        try {
            Activity login = Host.startApp();
            signInWith(login, "rahul", "Welcome@123");
            String failure = login.getString(R.string.api_failure_string);
            // The failure string arrives as a toast, and no further screen opens.
            assertTrue(Host.idleUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 8000));
            assertNull(Host.next(500));
        } finally {
            synchronized (server) {
                rahul.add("interested_sectors", sectors);
            }
        }
    }

    @Test
    public void rememberMeFillsInTheNextSignInOnlyWhenChecked() {
        Context app = RuntimeEnvironment.getApplication();
        Host.signIn("rahul", "Welcome@123");
        // Clearing the login state after a sign-in keeps the remembered username and password,
        // which the next login screen shows.
        AppPreferences.clearLoginState(app);
        Activity login = Host.startApp();
        assertEquals("rahul", text(login, R.id.login_username_edttxt));
        assertEquals("Welcome@123", text(login, R.id.login_passwword_edttxt));
        // The saved password stays out of backups.
        assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
        ((CheckBox) login.findViewById(R.id.login_remeber_checkbox)).setChecked(false);
        // Signing in with remember me unchecked forgets the saved pair, so the login screen after
        // that is empty.
        login.findViewById(R.id.login_sign_in_text).performClick();
        assertEquals(CII_Dashboard.class, Host.next(10000).getClass());
        AppPreferences.clearLoginState(app);
        login = Host.startApp();
        assertEquals("", text(login, R.id.login_username_edttxt));
        assertEquals("", text(login, R.id.login_passwword_edttxt));
    }

    @Test
    public void termsAndPrivacyOpenTheConfigPages() {
        Activity login = Host.startApp();
        JsonObject urls;
        synchronized (server) {
            // A deep copy of the URLs is taken under the lock so the comparisons below read no
            // shared state.
            urls = server.state.getAsJsonObject("config").getAsJsonObject("helpUrls").deepCopy();
        }
        login.findViewById(R.id.login_terms_text).performClick();
        Activity page = Host.next(3000);
        // Each link opens a page whose WebView last loaded the matching config URL.
        assertEquals(urls.get("terms_url").getAsString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        login.findViewById(R.id.login_privacy_text).performClick();
        page = Host.next(3000);
        assertEquals(urls.get("privacy_url").getAsString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
