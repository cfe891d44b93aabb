package com.ralvavan.storekit.tracking;

import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;

/**
 * A tracking event about an element of the kiosk (issue, title, source).
 */
public class KioskElementEvent extends GlobalStitchEvent {
}
