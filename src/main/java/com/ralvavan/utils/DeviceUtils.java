package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.ralvavan.dp.connection.DeviceInfo;

/**
 * Facts of the device: its id for the servers and its display size.
 */
public class DeviceUtils {

    /**
     * @return the id made once for this install that the kiosk requests send (DeviceInfo's)
     */
    public static String getOpenUDID(Context context) {
        return new DeviceInfo(context).getOpenUDID();
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, so width and height swap when the device is rotated.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
