// Stand-in for Firebase's FirebaseApp: initializeApp(Context) only returns the one instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
