// Stand-in for Firebase's FirebaseInstanceId: getToken() returns the token held here; setToken is
// the test hook that plays a token refresh (then call the service's onTokenRefresh).
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static volatile String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }
}
