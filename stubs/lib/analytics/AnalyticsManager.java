// Stand-in for the analytics SDK: getInstance() gives the one instance; identify(userCode)
// identifies the user, startSession(activity, key, version, userCode, x) starts the session,
// logEvent(16 fields) records an event. Nothing is sent: each call is only logged.
package analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AnalyticsManager {

    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void identify(String userCode) {
        Log.d("Analytics", "identify " + userCode);
    }

    public void startSession(Activity activity, String key, String appVersion, String userCode, String extra) {
        Log.d("Analytics", "start " + appVersion + " " + userCode);
    }

    public void logEvent(String... event) {
        Log.d("Analytics", "event " + Arrays.toString(event));
    }
}
