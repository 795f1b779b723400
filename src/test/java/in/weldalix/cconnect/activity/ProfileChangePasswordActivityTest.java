/*
 * Covers changing the password from the Settings tab. One test has the server reject a wrong
 * current password and then accept the right one. After that, signing out and back in with the new
 * password must reach the dashboard. The other test points AppConstants.baseUrl at a down/ path so
 * the save request fails. It then checks that the spinner stops, an error message shows, Cancel is
 * offered and the screen stays open.
 */
package in.weldalix.cconnect.activity;

import static in.weldalix.cconnect.activity.ProfileScreens.settings;
import static in.weldalix.cconnect.activity.ProfileScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ProfileChangePasswordActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * Types the current password, then the new one into both the new and confirm fields. The pair
     * therefore always matches, and only the current password can be wrong.
     */
    private static void change(Activity screen, String current, String next) {
        ((TextView) screen.findViewById(R.id.login_current_username_edttxt)).setText(current);
        ((TextView) screen.findViewById(R.id.login_username_edttxt)).setText(next);
        ((TextView) screen.findViewById(R.id.login_password_edttxt)).setText(next);
        // Checked first, so that a disabled button fails here instead of the click quietly doing
        // nothing.
        assertTrue(screen.findViewById(R.id.save_pasword_text).isEnabled());
        screen.findViewById(R.id.save_pasword_text).performClick();
    }

    @Test
    public void serverChecksTheCurrentPasswordAndTheNewOneSignsIn() {
        Activity dash = settings("vikram", "Vikram@2024");
        dash.findViewById(R.id.linear_change_pwd).performClick();
        Activity screen = Host.next(5000);
        assertEquals(ProfileChangePasswordActivity.class, screen.getClass());
        change(screen, "Wrong@2024", "Vikram@2025");
        assertTrue(Host.idleUntil(() -> text(screen, R.id.api_response_messsage).equals("Current password is incorrect"), 5000));
        // A rejected change must leave the screen open so the user can try again, which the second
        // call below relies on.
        assertFalse(screen.isFinishing());
        change(screen, "Vikram@2024", "Vikram@2025");
        // Finishing is the success signal. The new password is then proven by a real sign-in
        // rather than by reading server state.
        assertTrue(Host.idleUntil(screen::isFinishing, 5000));

        dash.findViewById(R.id.linear_signout).performClick();
        Activity login = Host.next(5000);
        ((TextView) login.findViewById(R.id.login_username_edttxt)).setText("vikram");
        ((TextView) login.findViewById(R.id.login_passwword_edttxt)).setText("Vikram@2025");
        login.findViewById(R.id.login_sign_in_text).performClick();
        assertEquals(CII_Dashboard.class, Host.next(10000).getClass());
    }

    @Test
    public void aFailedChangeStopsTheSpinnerSaysSoAndOffersCancel() throws Exception {
        Activity dash = settings("anita", "Anita@2024");
        dash.findViewById(R.id.linear_change_pwd).performClick();
        Activity screen = Host.next(5000);
        // Switched only after the screen has opened, so only the save request fails. It is
        // restored once the button re-enables, so later requests reach the server again.
        AppConstants.baseUrl = Host.server().baseUrl() + "down/";
        change(screen, "Anita@2024", "Anita@2025");
        // The save button becoming enabled again is the sign that the failed request has been
        // handled.
        assertTrue(Host.idleUntil(() -> screen.findViewById(R.id.save_pasword_text).isEnabled(), 5000));
        AppConstants.baseUrl = Host.server().baseUrl();
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.api_response_messsage).getVisibility());
        assertEquals("Something went wrong. Please try again.", text(screen, R.id.api_response_messsage));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.api_cancel_text).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
