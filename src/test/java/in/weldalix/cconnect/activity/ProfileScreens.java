package in.weldalix.cconnect.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import stubserver.StubServer;

/** The steps the settings and profile tests share: sign in, open the Settings tab, answer a result. */
public final class ProfileScreens {

    private ProfileScreens() {
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in and opens the fourth tab, Settings, once it shows the profile. */
    public static Activity settings(String user, String password) {
        Activity dash = Host.signIn(user, password);
        ((TabLayout) dash.findViewById(R.id.bottom_tabs)).getTabAt(3).select();
        Host.idleUntil(() -> text(dash, R.id.member_name).length() > 0, 8000);
        return dash;
    }

    /** Opens Edit Profile from Settings and waits for its two tabs. */
    public static Activity openEdit(Activity dash) {
        dash.findViewById(R.id.linear_edit_profile).performClick();
        Activity edit = Host.next(5000);
        Host.idleUntil(() -> edit.findViewById(R.id.autoCompleteTextView) != null, 8000);
        return edit;
    }

    /** Hands a finished child's result back to the activity that started it, as the system would. */
    public static void answer(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.idleUntil(() -> false, 200);
    }

    /** The stand-in's record of a user, by user name. */
    public static JsonObject user(StubServer server, String name) {
        synchronized (server) {
            for (JsonElement u : server.state.getAsJsonArray("users")) {
                if (name.equals(u.getAsJsonObject().get("user_name").getAsString())) {
                    return u.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }
}
