/*
 * Hands out the kiosk module's analytics and preference controllers; KioskControllerFactory
 * returns on every call the same instances it built at construction.
 */
package com.ralvavan.afdptemplatemodule.factory;

import com.ralvavan.afdptemplatemodule.controller.analytics.KioskAnalyticsController;
import com.ralvavan.afdptemplatemodule.controller.preferences.KioskSharePreferenceController;

/**
 * Makes the controllers of the kiosk module.
 */
public interface KioskControllerFactoryInterface {

    KioskAnalyticsController getAnalyticsController();

    KioskSharePreferenceController getSharePreferenceController();
}
