package com.ralvavan.stitch.presentation.service.tracking;

/**
 * A tracking event about a reference (issue, title, category) shown by the store.
 */
public class StitchReferenceEvent extends GlobalStitchEvent {
}
