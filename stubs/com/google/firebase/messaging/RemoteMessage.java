// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (messages come from
// Google's push server, which is not here): the host makes one from a Bundle of the message's
// fields.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as it arrives: a Bundle of string fields, some of them the push system's own.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The sender's data: every string field except the push system's own ("from", "message_type",
     * "collapse_key" and those starting "google." or "gcm.").
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !"from".equals(key) && !"message_type".equals(key) && !"collapse_key".equals(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
