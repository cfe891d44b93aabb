/*
 * Static helpers that read and write int, boolean and string settings in one private preferences
 * file, which each call opens again through the given context; a getter returns its default when
 * the key has never been written.
 */
package com.ralvavan.stitch.domain.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the store kept in the shared preferences.
 */
public class StitchSharedPreferences {

    private static final String PREFERENCES_NAME = "stitch_shared_preferences";

    public static void setIntPref(Context context, String key, int value) {
        // apply() changes the values in memory at once and writes them to disk in the background,
        // so a getter called right after already sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setStringPref(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        // A key stored with another type makes the platform getter throw ClassCastException
        // instead of returning the default.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
