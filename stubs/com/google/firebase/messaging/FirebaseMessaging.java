// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, written for this app because the
// Firebase libraries are not served by any registry here. getToken() gives an already completed
// Task (from the real play-services-tasks library) holding a random id made once per process;
// nothing is registered with any server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A task that has already succeeded with this process's token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
