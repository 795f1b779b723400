/*
 * Covers the forgotten password flow, in which one ForgotPasswordActivity swaps fragments in its
 * username_container: a username step, then AccountVerificationFragment for the code, then
 * ChangePasswordFragment for the new password. The helpers read the server's state to learn the
 * code actually issued and the stored password, and read the verifyForgotPasswordOtp calls
 * recorded by Host. requestCode must run before verifyAndSetPassword, since the latter reads the
 * code issued for amit and expects the verification fragment to be showing. Some tests skip the
 * login screen by building the activity directly or by calling openVerification and
 * openChangePassword.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;


import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.AccountVerificationFragment;
import in.weldalix.cconnect.fragments.ChangePasswordFragment;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Kept from the class setup so tests can read and change the server's state.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    private static String sentCode() {
        // Holds the server's lock while reading the code stored under forgot:amit, as every test
        // here does around shared server state.
        synchronized (server) {
            return server.codes.get("forgot:amit");
        }
    }

    private static String amitsPassword() {
        // The password currently stored in amit's user record, so tests need not hard-code it.
        return ProfileScreens.user(server, "amit").get("password").getAsString();
    }

    private static List<String> sentOtps() {
        // Collects the otp field of each recorded verifyForgotPasswordOtp request body.
        return Host.calls("Login/verifyForgotPasswordOtp").stream().map(b -> b.get("otp").getAsString()).collect(Collectors.toList());
    }

    private static Fragment shown(ForgotPasswordActivity forgot) {
        // Whichever fragment currently fills the container tells which step of the flow is
        // showing.
        return forgot.getSupportFragmentManager().findFragmentById(R.id.username_container);
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.api_response_messsage)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** From the login screen: forgot password, amit's username, and the code screen. */
    private static ForgotPasswordActivity requestCode(Activity login) {
        login.findViewById(R.id.login_forgot_text).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) Host.next(3000);
        type(forgot, R.id.verify_username_edttext, "amit");
        forgot.findViewById(R.id.get_verification_code).performClick();
        assertTrue(Host.idleUntil(() -> shown(forgot) instanceof AccountVerificationFragment, 5000));
        return forgot;
    }

    private static void verifyAndSetPassword(ForgotPasswordActivity forgot, String password) {
        // The code goes into the same field and button ids the username step used, and is read
        // fresh from the server so a resent code is used. On the password screen the first field
        // takes the new password and the second its confirmation, so both get the same text;
        // success opens the dashboard and finishes this screen.
        type(forgot, R.id.verify_username_edttext, sentCode());
        forgot.findViewById(R.id.get_verification_code).performClick();
        assertTrue(Host.idleUntil(() -> shown(forgot) instanceof ChangePasswordFragment, 5000));
        type(forgot, R.id.login_username_edttxt, password);
        type(forgot, R.id.login_password_edttxt, password);
        forgot.findViewById(R.id.save_pasword_text).performClick();
        assertEquals(CII_Dashboard.class, Host.next(10000).getClass());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() {
        Activity login = Host.startApp();
        ForgotPasswordActivity forgot = requestCode(login);
        String first = sentCode();
        // Picks a wrong code sure to differ from the one issued: "1111" if the issued code is
        // "0000", otherwise "0000".
        type(forgot, R.id.verify_username_edttext, first.equals("0000") ? "1111" : "0000");
        forgot.findViewById(R.id.get_verification_code).performClick();
        assertTrue(Host.idleUntil(() -> "Invalid verification code".equals(message(forgot)), 5000));
        // After a resend, verifyAndSetPassword reads the code again, so it uses whatever the
        // server issued last.
        forgot.findViewById(R.id.resend_verification_code).performClick();
        assertTrue(Host.idleUntil(() -> "A new verification code has been sent".equals(message(forgot)), 5000));
        verifyAndSetPassword(forgot, "Amit@2025");
        assertTrue(login.isFinishing());
        // Clearing the login state sends signIn through the login screen, where the new password
        // must work.
        AppPreferences.clearLoginState(forgot);
        assertEquals(CII_Dashboard.class, Host.signIn("amit", "Amit@2025").getClass());
    }

    @Test
    public void resetByTheRememberedUserUpdatesTheRememberedPassword() {
        // Chooses a password different from the current one so the reset is a real change on any
        // run; a stored "Amit@2026" gives "Amit@2027", anything else gives "Amit@2026".
        String renewed = "Amit@2026".equals(amitsPassword()) ? "Amit@2027" : "Amit@2026";
        // Signing in first makes amit the remembered user; the checks at the end show the reset
        // replaced the remembered password as well as the server's.
        Host.signIn("amit", amitsPassword());
        AppPreferences.clearLoginState(RuntimeEnvironment.getApplication());
        verifyAndSetPassword(requestCode(Host.startApp()), renewed);
        AppPreferences.clearLoginState(RuntimeEnvironment.getApplication());
        Activity login = Host.startApp();
        assertEquals("amit", ((TextView) login.findViewById(R.id.login_username_edttxt)).getText().toString());
        assertEquals(renewed, ((TextView) login.findViewById(R.id.login_passwword_edttxt)).getText().toString());
    }

    @Test
    public void theCodeScreenOutlivesARotation() {
        ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        type(forgot.get(), R.id.verify_username_edttext, "amit");
        forgot.get().findViewById(R.id.get_verification_code).performClick();
        assertTrue(Host.idleUntil(() -> shown(forgot.get()) instanceof AccountVerificationFragment, 5000));
        // recreate destroys and rebuilds the activity as a rotation would; the never-true
        // condition makes the next call simply wait its full 300 ms before the fragment is
        // checked.
        forgot.recreate();
        Host.idleUntil(() -> false, 300);
        assertTrue(shown(forgot.get()) instanceof AccountVerificationFragment);
    }

    @Test
    public void aFailedCodeRequestStopsTheSpinnerAndSaysSo() {
        Host.startApp().findViewById(R.id.login_forgot_text).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) Host.next(3000);
        type(forgot, R.id.verify_username_edttext, "amit");
        // Pointing the base URL at a path under down/ makes the code request fail; the URL is
        // restored before the assertions below so a failing check there cannot leave later tests
        // with that address.
        AppConstants.baseUrl = server.baseUrl() + "down/";
        forgot.findViewById(R.id.get_verification_code).performClick();
        // The button being enabled again marks that the failure has been handled.
        assertTrue(Host.idleUntil(() -> forgot.findViewById(R.id.get_verification_code).isEnabled(), 5000));
        AppConstants.baseUrl = server.baseUrl();
        assertEquals(View.GONE, forgot.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.api_response_messsage).getVisibility());
        assertEquals("Something went wrong. Please try again.", message(forgot));
    }

    @Test
    public void onlyAFourDigitCodeIsSent() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.openVerification("amit");
        assertTrue(Host.idleUntil(() -> shown(forgot) instanceof AccountVerificationFragment, 3000));
        // Counts earlier OTP requests so only those made by this test are compared.
        int before = sentOtps().size();
        // An empty code and a three-digit code must not reach the server; only "1234" does, and
        // the wait below ends once its reply puts a message on screen.
        for (String code : new String[]{"", "123", "1234"}) {
            type(forgot, R.id.verify_username_edttext, code);
            forgot.findViewById(R.id.get_verification_code).performClick();
        }
        assertTrue(Host.idleUntil(() -> !message(forgot).isEmpty(), 5000));
        assertEquals(List.of("1234"), sentOtps().subList(before, sentOtps().size()));
    }

    @Test
    public void newPasswordMeetsTheFourRulesAndMatches() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.openChangePassword("amit", "CC1003");
        assertTrue(Host.idleUntil(() -> shown(forgot) instanceof ChangePasswordFragment, 3000));
        View save = forgot.findViewById(R.id.save_pasword_text);
        // Each breaking string takes one trait away from the valid Amit@2025: Am@12 has only five
        // characters, amit@2025 no capital, AMIT@2025 no lowercase letter and Amit@abcd no digit;
        // the matching tick stays invisible and Save stays disabled.
        int[] ticks = {R.id.first_validation_image, R.id.second_validation_image, R.id.third_validation_image, R.id.fourth_validation_image};
        String[] breaking = {"Am@12", "amit@2025", "AMIT@2025", "Amit@abcd"};
        for (int rule = 0; rule < 4; rule++) {
            type(forgot, R.id.login_username_edttxt, breaking[rule]);
            type(forgot, R.id.login_password_edttxt, breaking[rule]);
            assertFalse(breaking[rule], save.isEnabled());
            assertEquals(breaking[rule], View.INVISIBLE, forgot.findViewById(ticks[rule]).getVisibility());
        }
        // Both fields meet the rules but differ, so Save stays off and the mismatch icon shows
        // until the confirmation matches.
        type(forgot, R.id.login_username_edttxt, "Amit@2025");
        type(forgot, R.id.login_password_edttxt, "Amit@2024");
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.ic_wrong_password).getVisibility());
        type(forgot, R.id.login_password_edttxt, "Amit@2025");
        assertTrue(save.isEnabled());
    }
}
