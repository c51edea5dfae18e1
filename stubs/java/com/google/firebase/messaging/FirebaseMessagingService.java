// Stand-in for the Firebase Cloud Messaging service base class, which cannot be had or reached
// here. It is a plain Service: nothing delivers push messages on its own; a caller (a test, in the
// system's place) hands a RemoteMessage to onMessageReceived and a token to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each data message sent to this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new registration token is issued for this app. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
