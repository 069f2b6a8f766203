/*
 * Plain stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid). That
 * library is not served to this build (see /work/shared/PLAN.md), so only the members the app
 * calls are written here: the token is a random UUID made once per process.
 */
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
