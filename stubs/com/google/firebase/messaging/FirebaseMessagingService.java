// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, written for this app because
// the Firebase libraries are not served by any registry here. A plain Service whose two hooks do
// nothing by default; no messages arrive by themselves: the app's host hands a RemoteMessage to
// onMessageReceived (or a token to onNewToken) on a service instance directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {}

    /** Called with a message delivered to the app. Does nothing here. */
    public void onMessageReceived(RemoteMessage message) {}

    /** Called with a new registration token. Does nothing here. */
    public void onNewToken(String token) {}

    /** The service cannot be bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
