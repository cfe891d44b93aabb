package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.UUID;

/**
 * Ids the server knows this installation by. The open id is made once and kept; the deprecated
 * id is the one an older version of the app kept, if any, so the server can join both.
 */
public class DeviceInfo {

    private static final String PREFS_NAME = "kiosk_device_info";
    private static final String KEY_OPEN_UDID = "open_udid";
    private static final String KEY_DEPRECATED_UDID = "deprecated_udid";

    private final String _openUDID;
    private final String _deprecatedUDID;

    public DeviceInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String openUDID = preferences.getString(KEY_OPEN_UDID, null);
        // On first run a random UUID is made and saved. It is then kept for as long as the app's
        // preferences exist.
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString();
            // apply writes to disk later, but the preferences return the new value at once.
            preferences.edit().putString(KEY_OPEN_UDID, openUDID).apply();
        }
        _openUDID = openUDID;
        // Never written here; null when no older id was saved.
        _deprecatedUDID = preferences.getString(KEY_DEPRECATED_UDID, null);
    }

    public String getOpenUDID() {
        return _openUDID;
    }

    @Nullable
    public String getDeprecatedUDID() {
        return _deprecatedUDID;
    }
}
