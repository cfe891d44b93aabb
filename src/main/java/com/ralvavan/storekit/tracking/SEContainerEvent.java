package com.ralvavan.storekit.tracking;

import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;

/**
 * A tracking event about a container of store elements.
 */
public class SEContainerEvent extends GlobalStitchEvent {
}
