// Stand-in for Fabric's crash reporting kit com.crashlytics.android.Crashlytics (served only by Fabric's
// own repository, not by a public registry). Nothing is sent anywhere: the keys that a crash report
// would carry are only written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user=" + identifier);
    }
}
