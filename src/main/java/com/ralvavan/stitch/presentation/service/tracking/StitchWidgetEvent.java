package com.ralvavan.stitch.presentation.service.tracking;

/**
 * A tracking event about a widget of the store.
 */
public class StitchWidgetEvent extends GlobalStitchEvent {
}
