package com.ralvavan.stitch.presentation.view.bannerview.generic.media.video;

/**
 * Told when the video of a banner starts or pauses.
 */
public interface VideoStateListener {

    /**
     * Called after the video starts, also when it is started from its controls.
     */
    void onStart();

    void onPause();
}
