// Stand-in for Firebase (com.google.firebase): the served artifacts need AndroidX and Google's servers.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named Firebase app made from its options; the apps made live for the whole process.
 */
public class FirebaseApp {

    private static final Map<String, FirebaseApp> sApps = new LinkedHashMap<>();

    private final String _name;
    private final FirebaseOptions _options;

    private FirebaseApp(String name, FirebaseOptions options) {
        _name = name;
        _options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(sApps.values());
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(name, options);
        // A name used before is quietly replaced here; Firebase throws IllegalStateException
        // instead.
        sApps.put(name, app);
        return app;
    }

    public String getName() {
        return _name;
    }

    public FirebaseOptions getOptions() {
        return _options;
    }
}
