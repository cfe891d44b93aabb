package com.ralvavan.stitch.presentation.fragment;

/**
 * A screen that can load its content again.
 */
public interface UpdateCallback {

    /**
     * Called when the screen's content should be loaded once more.
     */
    void update();
}
