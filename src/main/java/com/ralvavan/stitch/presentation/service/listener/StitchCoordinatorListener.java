/*
 * StitchCoordinatorImpl sends a null stitch to onStitchRetrieved when none is found, calls
 * onStitchPersisted only after a successful save, and sends null to onStitchListRetrieved when the
 * server answer has no list.
 */
package com.ralvavan.stitch.presentation.service.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;

/**
 * Answers of the stitch coordinator.
 */
public interface StitchCoordinatorListener {

    void onStitchListRetrieved(List<Stitch> stitches, ConnectionError error);

    void onStitchRetrieved(Stitch stitch, ConnectionError error);

    void onStitchPersisted(Stitch stitch, ConnectionError error);

    void onStitchListPersisted(List<Stitch> stitches, ConnectionError error);
}
