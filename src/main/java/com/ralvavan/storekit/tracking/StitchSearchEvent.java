package com.ralvavan.storekit.tracking;

import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;

/**
 * A tracking event about a search in the store.
 */
public class StitchSearchEvent extends GlobalStitchEvent {
}
