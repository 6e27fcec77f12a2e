// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (messages come
// from Google's push server, which is not here): the host, e.g. a test, delivers a message by
// calling onMessageReceived on the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app extends to receive push messages and new tokens; both do nothing unless
 * overridden.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Nothing binds to it: messages are handed to onMessageReceived directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
