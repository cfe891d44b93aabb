package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The kind of device the app runs on.
 */
public class Device {

    public enum DeviceType {
        PHONE, TABLET
    }

    /**
     * @return the screen density in dots per inch
     */
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static DeviceType getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large layouts count as tablets; small, normal and undefined layouts
        // count as phones.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceType.TABLET : DeviceType.PHONE;
    }
}
