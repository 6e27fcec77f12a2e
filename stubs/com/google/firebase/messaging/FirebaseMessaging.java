// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (topics live on Google's
// push server, which is not here).
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * The topics this app instance takes messages for, kept in memory. Messages are not fetched: the
 * host hands each one to the app's FirebaseMessagingService.onMessageReceived.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<String>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
