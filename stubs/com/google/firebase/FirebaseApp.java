// Stand-in for Firebase's com.google.firebase.FirebaseApp (not served): only holds the application
// context, which FirebaseInitProvider hands it when the process starts, for the Remote Config
// stand-in. Robolectric creates no manifest providers, so a test calls initializeApp(context) itself.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Each call replaces the instance, unlike Firebase, which returns the default app already
     * present.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
