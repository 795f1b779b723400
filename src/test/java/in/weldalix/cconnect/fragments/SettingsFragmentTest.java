/*
 * Drives a signed-in user's settings screen under Robolectric against the shared StubServer and
 * checks what it shows and does against the server's JSON state. The static helpers read that
 * state while holding the server's monitor, and they read the tag and sector-chip views off the
 * screen. Each test opens the screen with settings(...), clicks views, and starts the activity the
 * app asked for with Host.next. Host.idleUntil lets the main looper run until the data loaded in
 * the background is on screen.
 */
package in.weldalix.cconnect.fragments;

import static in.weldalix.cconnect.activity.ProfileScreens.answer;
import static in.weldalix.cconnect.activity.ProfileScreens.settings;
import static in.weldalix.cconnect.activity.ProfileScreens.text;
import static in.weldalix.cconnect.activity.ProfileScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.LogInActivity;
import in.weldalix.cconnect.activity.SwitchSectorActivity;
import in.weldalix.cconnect.activity.WebViewActivity;
import in.weldalix.cconnect.utils.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Shared by every test in the class; Host.server starts it on the first call and returns that
     * same instance afterwards.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    /**
     * Scans one top-level array of the server state for the object whose "id" matches, returning
     * null when none does; ids are compared as ints.
     */
    private static JsonObject find(String list, int id) {
        synchronized (server) {
            for (JsonElement e : server.state.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Sectors are nested two deep, so only the children's ids are matched and a parent's own id
     * never is; returns the child's "sector" label, or null.
     */
    private static String sectorName(int id) {
        synchronized (server) {
            for (JsonElement parent : server.state.getAsJsonArray("sectors")) {
                for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
                    if (child.getAsJsonObject().get("id").getAsInt() == id) return child.getAsJsonObject().get("sector").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Each direct child of the tag group is cast to TextView, so any other kind of child throws;
     * order follows the layout.
     */
    private static List<String> tags(Activity dash) {
        ViewGroup group = dash.findViewById(R.id.tag_group);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) tags.add(((TextView) group.getChildAt(i)).getText().toString());
        return tags;
    }

    /**
     * A sorted set makes the comparison with the screen ignore order and duplicates; an id with no
     * matching child sector yields null, which a TreeSet with natural ordering rejects with a
     * NullPointerException.
     */
    private static TreeSet<String> interests(String name) {
        TreeSet<String> names = new TreeSet<>();
        for (JsonElement id : user(server, name).getAsJsonArray("interested_sectors")) names.add(sectorName(id.getAsInt()));
        return names;
    }

    @Test
    public void showsTheProfile() {
        Activity dash = settings("sneha", "Sneha@2024");
        JsonObject me = user(server, "sneha");
        JsonObject city = find("cities", me.get("city_id").getAsInt());
        JsonObject country = find("countries", find("states", city.get("state_id").getAsInt()).get("country_id").getAsInt());
        // Tags arrive after the profile loads, so this waits up to 2 s for at least one before any
        // field is checked.
        assertTrue(Host.idleUntil(() -> tags(dash).size() > 0, 2000));
        assertEquals(me.get("first_name").getAsString() + " " + me.get("last_name").getAsString(), text(dash, R.id.member_name));
        assertEquals("Research Lead, GreenGrid Energy", text(dash, R.id.member_designation));
        // Location is resolved in two hops, city to state by state_id and then state to country by
        // country_id, giving "City, Country".
        assertEquals(city.get("name").getAsString() + ", " + country.get("name").getAsString(), text(dash, R.id.member_location));
        // Both sides are sets, so a tag shown twice would still pass here.
        assertEquals(interests("sneha"), new TreeSet<>(tags(dash)));
        assertEquals("Version 1.0", text(dash, R.id.tv_version));
    }

    @Test
    public void errorViewRetriesTheProfile() {
        Activity dash = Host.signIn("sneha", "Sneha@2024");
        // The real code is kept so it can be put back before the retry.
        String code = AppPreferences.getUserCode(dash);
        // A code the server does not know makes the profile request fail once the settings tab
        // (index 3) is selected.
        AppPreferences.setUserCode(dash, "CC0000");
        ((TabLayout) dash.findViewById(R.id.bottom_tabs)).getTabAt(3).select();
        assertTrue(Host.idleUntil(() -> dash.findViewById(R.id.error_message_container).getVisibility() == View.VISIBLE, 8000));
        assertEquals("Something went wrong. Please try again.", text(dash, R.id.message_textView));
        assertEquals(View.GONE, dash.findViewById(R.id.rel_member).getVisibility());
        // Restored before the click, so the retried request can succeed only if it reads the code
        // again.
        AppPreferences.setUserCode(dash, code);
        dash.findViewById(R.id.retry_text).performClick();
        assertTrue(Host.idleUntil(() -> text(dash, R.id.member_name).length() > 0, 8000));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.rel_member).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.error_message_container).getVisibility());
    }

    /**
     * findViewsWithText matches labels that contain the text, ignoring case, so the exact-equality
     * filter keeps a longer label from being picked; returns null when no checkable view has
     * exactly this label.
     */
    private static CheckedTextView chip(Activity sectors, String label) {
        ArrayList<View> found = new ArrayList<>();
        sectors.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof CheckedTextView && ((TextView) v).getText().toString().equals(label)) return (CheckedTextView) v;
        return null;
    }

    @Test
    public void editedInterestsReplaceTheTags() {
        Activity dash = settings("sneha", "Sneha@2024");
        TreeSet<String> before = interests("sneha");
        dash.findViewById(R.id.tc_edit_interests).performClick();
        // The edit button is expected to open SwitchSectorActivity, which Host.next builds as the
        // system would.
        Activity sectors = Host.next(5000);
        assertEquals(SwitchSectorActivity.class, sectors.getClass());
        // Chips come from a request, so this waits until one known label exists before reading
        // check states.
        assertTrue(Host.idleUntil(() -> chip(sectors, "Steel") != null, 5000));
        for (String name : new String[]{"Automotive", "Steel", "Renewable Energy", "Oil & Gas", "Tourism"}) {
            // The name is the assertion message, so a failure says which chip disagreed; a missing
            // chip fails with a NullPointerException instead.
            assertEquals(name, before.contains(name), chip(sectors, name).isChecked());
        }
        TreeSet<String> after = new TreeSet<>(before);
        for (String name : new String[]{"Steel", "Renewable Energy"}) {
            // Each click flips one interest: if before was {Automotive, Steel}, Steel is removed
            // and Renewable Energy added, giving {Automotive, Renewable Energy}.
            if (!after.remove(name)) after.add(name);
            chip(sectors, name).performClick();
            // The condition is never true, so this always runs the looper for the full 200 ms to
            // let the click's effect land.
            Host.idleUntil(() -> false, 200);
            assertEquals(after.contains(name), chip(sectors, name).isChecked());
        }
        sectors.findViewById(R.id.save_sectors_action).performClick();
        // The screen finishes after saving, and the server state must already hold the edited set
        // at that point.
        assertTrue(Host.idleUntil(sectors::isFinishing, 5000));
        assertEquals(after, interests("sneha"));
        answer(dash, sectors);
        assertTrue(Host.idleUntil(() -> new TreeSet<>(tags(dash)).equals(after), 5000));
        // The size check catches repeated tags that the set comparison above would hide.
        assertEquals(after.size(), tags(dash).size());
    }

    @Test
    public void aboutTermsAndPrivacyOpenTheConfigPages() {
        Activity dash = settings("sneha", "Sneha@2024");
        JsonObject urls;
        synchronized (server) {
            // Copied under the lock, so the expected URLs cannot change while the pages are
            // checked.
            urls = server.state.getAsJsonObject("config").getAsJsonObject("helpUrls").deepCopy();
        }
        int[] links = {R.id.tv_app_name, R.id.linear_terms, R.id.linear_privacy};
        // Rows line up with the links by index: the expected page title, then the key of its URL
        // in helpUrls.
        String[][] pages = {{"About the App", "about_url"}, {"Terms of Services", "terms_url"}, {"Privacy Policy", "privacy_url"}};
        for (int i = 0; i < links.length; i++) {
            dash.findViewById(links[i]).performClick();
            Activity page = Host.next(5000);
            assertEquals(WebViewActivity.class, page.getClass());
            assertEquals(pages[i][0], text(page, R.id.titleText));
            // The WebView shadow records the last URL loaded, which must be the configured one.
            assertEquals(urls.get(pages[i][1]).getAsString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void signOutReturnsToTheLoginScreen() {
        Activity dash = settings("sneha", "Sneha@2024");
        dash.findViewById(R.id.linear_signout).performClick();
        Activity login = Host.next(5000);
        assertEquals(LogInActivity.class, login.getClass());
        assertFalse(AppPreferences.isLoggedIn(login));
        // A fresh start landing on login again shows that the sign-out was stored, not just shown
        // on screen.
        assertEquals(LogInActivity.class, Host.startApp().getClass());
    }

    @Test
    public void notificationSwitchFollowsTheSystemSetting() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Set before the screen opens, since the switch takes its initial state from the system
        // setting.
        shadowOf(manager).setNotificationsEnabled(true);
        Activity dash = settings("sneha", "Sneha@2024");
        SwitchCompat toggle = dash.findViewById(R.id.toggel_notification);
        assertTrue(toggle.isChecked());
        // Clicking does not flip a stored flag; it sends the user to this app's system details
        // page.
        toggle.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:in.weldalix.cconnect", page.getDataString());
        // Coming back cancelled with the system setting unchanged must restore the switch, and
        // must not open the page a second time.
        shadowOf(dash).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertTrue("back unchanged, the switch follows the system again", toggle.isChecked());
        assertNull("and the settings page does not open again", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        toggle.performClick();
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // Here the system setting is turned off while the page is open, so the switch must read
        // unchecked on return.
        shadowOf(manager).setNotificationsEnabled(false);
        shadowOf(dash).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
