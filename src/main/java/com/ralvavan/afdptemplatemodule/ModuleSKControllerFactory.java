package com.ralvavan.afdptemplatemodule;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.controller.SamlConnectionController;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;

/**
 * The store's controllers of the kiosk module.
 */
public class ModuleSKControllerFactory implements ModuleSKControllerFactoryInterface {

    private final ITracking _trackingController = new ModuleTrackingImpl();

    private final SamlConnectionControllerInterface _samlConnectionController;

    public ModuleSKControllerFactory(Context context) {
        _samlConnectionController = new SamlConnectionController(context);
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

    @Override
    public SamlConnectionControllerInterface getSAMLConnectionController() {
        return _samlConnectionController;
    }
}
