package com.ralvavan.afdptemplatemodule.controller.analytics;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

/**
 * Records the screens the user sees and the events of the kiosk, while app tracking is on (the
 * user's choice in the settings). The app has no analytics service, so they go to the log.
 */
public class KioskAnalyticsController {

    private static final String TAG = "Analytics";

    public void sendView(String viewName) {
        record("view " + viewName);
    }

    public void sendEvent(DefaultAnalyticsEvent event) {
        // The event is recorded as its toString text.
        record("event " + event);
    }

    /**
     * The user of the event has logged in: the following records are the user's.
     */
    public void trackLogin(DefaultAnalyticsEvent event) {
        // Records the event's user id; an event without one records "login null".
        record("login " + event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID));
    }

    /**
     * The user of the event has logged out.
     */
    public void trackLogOut(DefaultAnalyticsEvent event) {
        record("logout " + event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID));
    }

    private void record(String message) {
        // Checked at every record, so turning tracking off stops the log at once and nothing is
        // kept while it is off.
        if (AnalyticsSettingsView.isAppTrackingEnabled()) {
            Logger.getInstance().log(LoggerInterface.Priority.INFO, TAG, message);
        }
    }
}
