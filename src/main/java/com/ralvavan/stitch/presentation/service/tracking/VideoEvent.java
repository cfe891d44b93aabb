package com.ralvavan.stitch.presentation.service.tracking;

/**
 * A tracking event about a video of the store.
 */
public class VideoEvent extends GlobalStitchEvent {
}
