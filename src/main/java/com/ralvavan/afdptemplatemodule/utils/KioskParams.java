package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.ralvavan.afdptemplatemodule.R;

/**
 * Settings of the kiosk application, read from its resources.
 */
public class KioskParams {

    /**
     * @return whether bought issues are consumed (bought again each time) rather than owned once
     */
    public static boolean isPurchaseConsumable(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_purchase_consumable);
    }

    /**
     * @return whether the store is made of store fronts ("stitches") served by the kiosk server
     */
    public static boolean doesAppContainStitch(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_app_contains_stitch);
    }

    /**
     * @return whether the screen is in landscape now
     */
    public static boolean isLandscape(Context context) {
        // Read on every call, so it follows rotation; square or undefined orientations count as
        // not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
