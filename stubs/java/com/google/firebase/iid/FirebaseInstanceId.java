// Stand-in for Firebase (com.google.firebase): the served artifacts need AndroidX and Google's servers.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;

/**
 * Push registration of a Firebase app. No push service is reachable from here, so asking for a
 * token fails as it does on a device without Google Play services: with an IOException, which
 * callers report as a Firebase error, rather than with a made-up token that no service knows.
 */
public class FirebaseInstanceId {

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        // A new instance on every call; Firebase keeps one per app.
        return new FirebaseInstanceId();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
