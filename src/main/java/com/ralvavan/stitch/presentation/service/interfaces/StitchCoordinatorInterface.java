package com.ralvavan.stitch.presentation.service.interfaces;

import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;

/**
 * Finds the store fronts ("stitches").
 */
public interface StitchCoordinatorInterface {

    /**
     * Looks a store front up by its key, in the user's language.
     */
    void getStitchWithKey(String key, StitchCoordinatorListener listener);
}
