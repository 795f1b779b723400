/*
 * Opens the help screen from settings as sneha before each test and checks which queries reach
 * FeedBack/saveFeedback. submit measures success as the number of new saveFeedback calls, so a
 * rejected query shows up as 0 rather than as an error.
 */
package in.weldalix.cconnect.activity;

import static in.weldalix.cconnect.activity.ProfileScreens.settings;
import static in.weldalix.cconnect.activity.ProfileScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import in.weldalix.cconnect.R;

@RunWith(RobolectricTestRunner.class)
public class HelpQueryActivityTest {

    private Activity help;
    private Spinner types;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Before
    public void openHelp() {
        Activity dash = settings("sneha", "Sneha@2024");
        dash.findViewById(R.id.linear_help).performClick();
        help = Host.next(5000);
        types = help.findViewById(R.id.spinner_category);
        // The type spinner's adapter may be set after the screen opens, so each test waits for it
        // before selecting.
        assertTrue(Host.idleUntil(() -> types.getAdapter() != null, 5000));
    }

    private int submit(int type, String query) {
        int before = Host.calls("FeedBack/saveFeedback").size();
        types.setSelection(type);
        ((TextView) help.findViewById(R.id.input_feedback)).setText(query);
        help.findViewById(R.id.btn_submit).performClick();
        // Waits up to 1.5 seconds for the screen to finish; a screen that stays open runs out the
        // full wait.
        Host.idleUntil(help::isFinishing, 1500);
        return Host.calls("FeedBack/saveFeedback").size() - before;
    }

    @Test
    public void queryWithATypeIsSent() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < types.getAdapter().getCount(); i++) shown.append(types.getAdapter().getItem(i)).append(";");
        // Position 0 is the "Select type" prompt, so position 2 is Membership, and feedbackType
        // carries that position.
        assertEquals("Select type;App issue;Membership;Events;Other;", shown.toString());
        assertEquals(1, submit(2, "Please renew my membership for 2025"));
        List<JsonObject> sent = Host.calls("FeedBack/saveFeedback");
        assertEquals(2, sent.get(sent.size() - 1).get("feedbackType").getAsInt());
        assertEquals("Please renew my membership for 2025", sent.get(sent.size() - 1).get("feedback").getAsString());
        assertTrue(help.isFinishing());
        assertEquals("Thank you, your query has been submitted", toast());
    }

    @Test
    public void typeAndTwentyCharactersAreNeeded() {
        assertEquals("no type", 0, submit(0, "The app closes when I open a post"));
        // Trimmed, this is "App closes so often", 19 characters, one short; "App closes too often"
        // has exactly 20.
        assertEquals("19 characters after trimming", 0, submit(1, "   App closes so often   "));
        assertEquals(1, submit(1, "App closes too often"));
    }
}
