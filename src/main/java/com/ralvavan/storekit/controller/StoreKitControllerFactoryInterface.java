/*
 * Supplies the store's tracking controller and its stitch controller, one getter each; how they
 * are made is left to implementations.
 */
package com.ralvavan.storekit.controller;

import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;

/**
 * Makes the controllers of the store.
 */
public interface StoreKitControllerFactoryInterface {

    ITracking getSKTrackingController();

    StitchControllerInterface getStitchController();
}
