package com.ralvavan.afdptemplatemodule;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;

/**
 * The store's controllers of the kiosk module.
 */
public class ModuleSKControllerFactory implements ModuleSKControllerFactoryInterface {

    private final ITracking _trackingController = new ModuleTrackingImpl();

    public ModuleSKControllerFactory(Context context) {
    }

    @Override
    public ITracking getSKTrackingController() {
        return _trackingController;
    }

    /**
     * The store fronts' controller (StitchControllerImpl) is part of the store, which is not in the
     * application yet: there is none to give.
     */
    @Override
    public StitchControllerInterface getStitchController() {
        return null;
    }
}
