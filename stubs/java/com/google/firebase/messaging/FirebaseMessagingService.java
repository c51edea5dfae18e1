// Stand-in for the Firebase Cloud Messaging service base class, which cannot be had or reached
// here. As on a device, a push is delivered by starting the app's messaging service with the
// message's data as extras: the start is turned into a RemoteMessage and handed to
// onMessageReceived off the main thread, one message at a time. A new registration token is handed
// to onNewToken by a caller (a test, in the system's place).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private static final ExecutorService delivery = Executors.newSingleThreadExecutor();

    /** Called with each data message sent to this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new registration token is issued for this app. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        delivery.execute(() -> {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
