package com.ralvavan.stitch.presentation.service.tracking;

/**
 * Receives the tracking events of the store.
 */
public interface ITracking {

    /**
     * Every event type arrives here; check getType or the subclass.
     */
    void onTrackEvent(GlobalStitchEvent event);
}
