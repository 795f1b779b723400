// Stand-in for the analytics SDK: a() gives the one
// instance; a(userCode) identifies the user, a(activity, key, version, userCode, x) starts the
// session, b(16 fields) records an event. Nothing is sent: each call is only logged.
package analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AnalyticsManager {

    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager a() {
        return instance;
    }

    public void a(String userCode) {
        Log.d("Analytics", "identify " + userCode);
    }

    public void a(Activity activity, String key, String appVersion, String userCode, String extra) {
        Log.d("Analytics", "start " + appVersion + " " + userCode);
    }

    public void b(String... event) {
        Log.d("Analytics", "event " + Arrays.toString(event));
    }
}
