/*
 * Checks the locale JSON that the app stores at start, which depends on whether the server's ip
 * table has a row covering the device's address. localeAtStart swaps that table in the server
 * state for a single app start, waits for the stored JSON, and puts the original table back in a
 * finally block, so later tests see it even when this start fails.
 */
package in.weldalix.cconnect.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apphost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Host.server();
    }

    /** Starts the app while the stand-in's ip table is the given one; returns the stored locale JSON. */
    private static JSONObject localeAtStart(JsonArray table) {
        JsonElement seed;
        synchronized (server) {
            seed = server.state.get("ipTable");
            // Adding under an existing member name replaces the whole table.
            server.state.add("ipTable", table);
        }
        try {
            Host.startApp();
            Context app = RuntimeEnvironment.getApplication();
            // The locale is stored in the background; if nothing appears within 5 s, null is
            // returned and the caller fails on its first getString.
            Host.idleUntil(() -> AppPreferences.getLocaleJson(app) != null, 5000);
            return AppPreferences.getLocaleJson(app);
        } finally {
            synchronized (server) {
                server.state.add("ipTable", seed);
            }
        }
    }

    @Test
    public void startStoresTheLocaleOfTheDeviceAddress() throws Exception {
        // The row's from and to are both this address, so the table covers exactly one address.
        String ip = AppUtils.getLocalIpAddress();
        JsonObject row = new JsonObject();
        for (String[] kv : new String[][]{{"from", ip}, {"to", ip}, {"cityName", "Dubai"}, {"countryCode", "AE"}, {"regionName", "Dubai"}, {"countryName", "United Arab Emirates"}}) {
            row.addProperty(kv[0], kv[1]);
        }
        JsonArray table = new JsonArray();
        table.add(row);
        JSONObject locale = localeAtStart(table);
        assertEquals("AE", locale.getString("country"));
        assertEquals("android", locale.getString("platform"));
        assertEquals("1.0", locale.getString("version"));
        List<JsonObject> lookups = Host.calls("ip2location/lookup");
        // The last lookup belongs to this start, and its ip must be the device address the app
        // read.
        JsonObject lookup = lookups.get(lookups.size() - 1);
        assertEquals(ip, lookup.get("ip").getAsString());
    }

    @Test
    public void anUnknownAddressStoresTheDeviceInfoFallback() throws Exception {
        JSONObject locale = localeAtStart(new JsonArray());
        // The whole string is compared, so key order counts, as does the empty segment; with no
        // matching row the country falls back to IN.
        assertEquals("{\"country\":\"IN\",\"platform\":\"android\",\"version\":\"1.0\",\"language\":\"en\",\"segment\":\"\"}", locale.toString());
    }
}
