/*
 * Covers each path out of SplashScreen, which reads the app config from the server at start. A
 * normal config leads to LogInActivity and is stored. A maintenance flag leads to
 * ServerStateActivity with the server's message, and an installed package listed in blockApps
 * keeps the splash open. A signed-in user goes straight to the dashboard. Both no network and a
 * failing request show a message with a RETRY button, which leads to login once the cause is gone.
 * Tests that change the server config or AppConstants.baseUrl put them back, so other tests see
 * the defaults.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Its state is shared with the running server, so every read or write of config below holds
     * the server's lock.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    /**
     * Callers must hold the server lock. This returns the live object, so changes made through it
     * reach the server.
     */
    private static JsonObject config() {
        return server.state.getAsJsonObject("config");
    }

    @Test
    public void configFromServerOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity next = Host.next(8000);
        assertEquals(LogInActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
        String poweredBy;
        synchronized (server) {
            poweredBy = config().get("poweredBy").getAsString();
        }
        // The poweredBy value must show on the splash, and the stored config string must contain
        // it.
        assertEquals(poweredBy, ((TextView) splash.findViewById(R.id.api_response_messsage)).getText().toString());
        assertTrue(AppPreferences.getAppConfig(splash).contains(poweredBy));
    }

    @Test
    public void maintenanceShowsTheServerMessage() {
        String message;
        synchronized (server) {
            JsonObject detail = config().getAsJsonObject("maintenanceDetail");
            // Flag 1 turns maintenance on. The finally block sets it back to 0 even if an
            // assertion fails, because the config object is shared.
            detail.addProperty("maintenance_flag", 1);
            message = detail.get("maintenance_message").getAsString();
        }
        try {
            Activity next = Host.startApp();
            assertEquals(ServerStateActivity.class, next.getClass());
            assertEquals(message, ((TextView) next.findViewById(R.id.message_textView)).getText().toString());
        } finally {
            synchronized (server) {
                config().getAsJsonObject("maintenanceDetail").addProperty("maintenance_flag", 0);
            }
        }
    }

    @Test
    public void blockedPackageKeepsTheSplash() {
        PackageInfo blocked = new PackageInfo();
        synchronized (server) {
            // The first blockApps entry is installed into Robolectric's package manager with a
            // matching ApplicationInfo, so the app sees that package as present.
            blocked.packageName = config().getAsJsonArray("blockApps").get(0).getAsString();
        }
        blocked.applicationInfo = new ApplicationInfo();
        blocked.applicationInfo.packageName = blocked.packageName;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(blocked);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Once isPatcherDetected is set, no next activity may start and the splash must stay open.
        assertTrue(Host.idleUntil(() -> splash.isPatcherDetected, 5000));
        assertNull(Host.next(3000));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesToTheDashboard() {
        assertEquals(CII_Dashboard.class, Host.signIn("rahul", "Welcome@123").getClass());
        assertEquals(CII_Dashboard.class, Host.startApp().getClass());
    }

    @Test
    public void offlineOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network info can be put back before retrying.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String offline = splash.getString(R.string.no_internet_connection);
        assertTrue(Host.idleUntil(() -> Host.texts(splash).contains(offline), 3000));
        assertNull(Host.next(1000));
        shadowOf(cm).setActiveNetworkInfo(online);
        retryOpensLogin(splash);
    }

    private static void retryOpensLogin(SplashScreen splash) {
        ArrayList<View> retry = new ArrayList<>();
        // The retry control is found by its visible text RETRY rather than by id, and the first
        // match is tapped.
        splash.getWindow().getDecorView().findViewsWithText(retry, "RETRY", View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        assertEquals(LogInActivity.class, Host.next(8000).getClass());
    }

    @Test
    public void aServerErrorOffersRetry() {
        String base = AppConstants.baseUrl;
        // The extra path segment makes the config request fail. The base is restored before
        // retrying, so the retry can succeed.
        AppConstants.baseUrl = base + "unreachable/";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String failure = splash.getString(R.string.api_failure_string);
        assertTrue(Host.idleUntil(() -> Host.texts(splash).contains(failure), 5000));
        AppConstants.baseUrl = base;
        retryOpensLogin(splash);
    }
}
