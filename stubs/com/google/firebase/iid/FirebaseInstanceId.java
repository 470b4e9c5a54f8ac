/*
 * Stand-in for Firebase Instance ID (needs a Firebase project and Google Play services, not
 * served): this install's push token, made once and kept.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * A new random token is made each time the process starts, where the library keeps one for the
     * install.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // The push token.
    public String getToken() {
        return token;
    }
}
