package com.ralvavan.afdptemplatemodule.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.controller.analytics.KioskAnalyticsController;
import com.ralvavan.afdptemplatemodule.controller.preferences.KioskSharePreferenceController;

/**
 * The kiosk module's controllers, one of each for the application. Built while the application
 * object is made, so it must not ask StoreKit for anything.
 */
public class KioskControllerFactory implements KioskControllerFactoryInterface {

    /**
     * Built once in the constructor, so every getter call returns the same instance and never
     * null.
     */
    private final KioskSharePreferenceController _sharePreferenceController;

    private final KioskAnalyticsController _analyticsController;

    public KioskControllerFactory(Context context) {
        // Only opens the preferences file, which keeps construction clear of StoreKit.
        _sharePreferenceController = new KioskSharePreferenceController(context);
        _analyticsController = new KioskAnalyticsController();
    }

    @Override
    public KioskAnalyticsController getAnalyticsController() {
        return _analyticsController;
    }

    @Override
    public KioskSharePreferenceController getSharePreferenceController() {
        return _sharePreferenceController;
    }
}
