package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The settings entry where the user allows or refuses analytics; it holds the application-wide
 * switch that the analytics controller follows.
 */
public class AnalyticsSettingsView extends FrameLayout {

    private static boolean sAppTrackingEnabled = true;

    public AnalyticsSettingsView(Context context) {
        super(context);
    }

    public static void enableAppTracking(boolean enable) {
        sAppTrackingEnabled = enable;
    }

    public static boolean isAppTrackingEnabled() {
        return sAppTrackingEnabled;
    }
}
