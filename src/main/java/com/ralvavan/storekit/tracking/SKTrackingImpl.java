package com.ralvavan.storekit.tracking;

/**
 * Tracking of the store kit's own screens.
 */
public class SKTrackingImpl {

    /**
     * The store kit's events.
     */
    public static class SKStitchEvent {

        /**
         * The screen an event comes from (sent as the event's current view name).
         */
        public enum SKTrackingFromViewType {
            /**
             * Constants are sent by name(), so renaming one changes the value the tracking
             * receives.
             */
            se_spotlightReference,
            se_issueDetail
        }
    }
}
