/*
 * Stand-in for Firebase (no push server): the SDK's start.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static FirebaseApp instance = null;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null)
            instance = new FirebaseApp();
        return instance;
    }
}
