package com.ralvavan.afdptemplatemodule.controller.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices of the kiosk, kept in the shared preferences.
 */
public class KioskSharePreferenceController {

    private static final String PREFERENCES_NAME = "kiosk_preferences";

    private static final String KEY_ANALYTICS_ENABLE = "analytics_enable";

    /**
     * Opened once here; every instance that uses the same file name reads and writes the same
     * stored values.
     */
    private final SharedPreferences _preferences;

    public KioskSharePreferenceController(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return whether the user lets the app send analytics (yes until the user says no)
     */
    public boolean isAnalyticsEnable() {
        return _preferences.getBoolean(KEY_ANALYTICS_ENABLE, true);
    }

    public void setAnalyticsEnable(boolean enable) {
        // apply writes to disk in the background, but isAnalyticsEnable sees the new value at
        // once.
        _preferences.edit().putBoolean(KEY_ANALYTICS_ENABLE, enable).apply();
    }
}
