// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (its tokens come from
// Google's push server, which is not here): the token is made on the device.
package com.google.firebase.iid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This app instance's push tokens, one for each sender (authorized entity) and scope, made the
 * first time it is asked for and kept in memory for the life of the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final Map<String, String> tokens = new HashMap<String, String>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real call, never blocks or throws IOException.
     */
    public synchronized String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "\n" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }
}
