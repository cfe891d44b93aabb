package com.ralvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Facts of the device: its id for the servers and its display size.
 */
public class DeviceUtils {

    private static final String PREFS = "DeviceUtils";
    private static final String KEY_OPEN_UDID = "openudid";

    /**
     * @return an id made once for this install, kept in the preferences
     */
    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_OPEN_UDID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_OPEN_UDID, id).apply();
        }
        return id;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
