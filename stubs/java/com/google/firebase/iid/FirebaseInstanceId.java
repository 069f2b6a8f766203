/* Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid). */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Hands out this install's instance-id token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
