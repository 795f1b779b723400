/*
 * When Firebase issues a new instance token, onTokenRefresh reads it, re-subscribes topics through
 * AppUtils, logs it and saves it in AppPreferences through storeToken, so later code reads the
 * current token from preferences.
 */
package in.weldalix.cconnect.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.AppPreferences;

public class FirebaseInstaneId extends FirebaseInstanceIdService {

    private void storeToken(String token){
        AppPreferences.setFirebaseToken(getApplicationContext(), token);
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // New instance id
        AppUtils.subscribeTopics();

        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        storeToken(refreshedToken);
    }

}
