/*
 * Tests verifying a changed mobile number from Edit Profile. Changing the number reveals
 * tv_verify, and tapping it starts VerifyOtpActivity. A correct code finishes that screen and
 * updates the user on the server. The issued code is read from server.codes under the server lock,
 * keyed by "mobile:" and the member code. answer() hands the child's result back to Edit Profile
 * by hand. Resend is checked against a wait of about 45 seconds and a limit of three.
 */
package in.weldalix.cconnect.activity;

import static in.weldalix.cconnect.activity.ProfileScreens.answer;
import static in.weldalix.cconnect.activity.ProfileScreens.openEdit;
import static in.weldalix.cconnect.activity.ProfileScreens.settings;
import static in.weldalix.cconnect.activity.ProfileScreens.text;
import static in.weldalix.cconnect.activity.ProfileScreens.toast;
import static in.weldalix.cconnect.activity.ProfileScreens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import in.weldalix.cconnect.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VerifyOtpActivityTest {

    private static StubServer server;
    /**
     * Set by verify and used later when the child's result is handed back, so each test must call
     * verify first.
     */
    private Activity edit;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    /** Types a new number into Edit Profile as a user would (clearing the old one first) and taps Verify. */
    private Activity verify(String mobile) {
        edit = openEdit(settings("sneha", "Sneha@2024"));
        TextView field = edit.findViewById(R.id.edit_mobile);
        // Verify stays hidden while the number is unchanged.
        assertEquals(View.GONE, edit.findViewById(R.id.tv_verify).getVisibility());
        // Cleared first, so the new number arrives as a whole replacement, as when a user clears
        // the field and types.
        field.setText("");
        field.setText(mobile);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_verify).getVisibility());
        edit.findViewById(R.id.tv_verify).performClick();
        return Host.next(5000);
    }

    private void send(Activity otp, String code) {
        ((TextView) otp.findViewById(R.id.et_otp)).setText(code);
        otp.findViewById(R.id.iv_send_otp).performClick();
    }

    @Test
    public void changedNumberIsVerifiedWithTheFourDigitCode() {
        Activity otp = verify("9812345670");
        assertEquals(VerifyOtpActivity.class, otp.getClass());
        assertEquals("A verification code has been sent to 9812345670", text(otp, R.id.tv_message));
        int verifies = Host.calls("User/verifyOtp").size();
        // Empty, three-digit and five-digit codes are each refused locally with a toast. The count
        // check after the loop proves none reached User/verifyOtp.
        for (String wrongLength : new String[]{"", "123", "12345"}) {
            send(otp, wrongLength);
            assertEquals("Please enter a valid OTP", toast());
        }
        assertEquals(verifies, Host.calls("User/verifyOtp").size());
        String code;
        synchronized (server) {
            // The server keeps each code it issues under this key. CC1004 is the member code this
            // code was issued for.
            code = server.codes.get("mobile:CC1004");
        }
        send(otp, code);
        assertTrue(Host.idleUntil(otp::isFinishing, 5000));
        answer(edit, otp);
        // After a correct code the number counts as verified, so the Verify button hides again.
        assertEquals(View.GONE, edit.findViewById(R.id.tv_verify).getVisibility());
        assertEquals("9812345670", user(server, "sneha").get("mobile").getAsString());
    }

    @Test
    public void aNumberWhoseCodeWasCancelledStillNeedsVerifying() {
        Activity otp = verify("9812345672");
        // Backing out leaves the code unused. Returning to the same number afterwards must show
        // Verify again.
        otp.onBackPressed();
        answer(edit, otp);
        TextView field = edit.findViewById(R.id.edit_mobile);
        // The field is changed to a different value and back, so its change handling runs again
        // with the number whose code was cancelled.
        field.setText("981234567");
        field.setText("9812345672");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_verify).getVisibility());
    }

    @Test
    public void resendWorksThreeTimesWithAWaitBetween() {
        Activity otp = verify("9812345671");
        View resend = otp.findViewById(R.id.tv_resend_otp);
        int before = Host.calls("User/resendOtp").size();
        for (int n = 1; n <= 3; n++) {
            // The toast count expected after this resend. Waiting on it shows the resend response
            // was handled before the call count is checked.
            final int toasts = ShadowToast.shownToastCount() + 1;
            resend.performClick();
            assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == toasts, 5000));
            assertEquals(before + n, Host.calls("User/resendOtp").size());
            // 44 seconds of main looper time is still inside the wait, so the next tap must not
            // send. One more second then ends the wait, so the next loop's tap can send.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
            resend.performClick();
            Host.idleUntil(() -> false, 300);
            assertEquals("no resend during the wait", before + n, Host.calls("User/resendOtp").size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // A fourth tap, after three resends, must not send anything.
        resend.performClick();
        Host.idleUntil(() -> false, 300);
        assertEquals(before + 3, Host.calls("User/resendOtp").size());
    }
}
