// Stand-in for Firebase Analytics' FirebaseAnalytics, written for this app because the Firebase
// libraries are not served by any registry here. One instance per process keeps the user id and
// the collection switch in plain fields; nothing is recorded or sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private String userId;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {}

    /** Returns the process-wide instance; the context is not used. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Sets the user id; null clears it. */
    public void setUserId(String id) {
        userId = id;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
