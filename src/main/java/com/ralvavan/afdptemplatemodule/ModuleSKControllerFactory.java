/*
 * Holds the kiosk module's controllers. The tracking and SAML connection controllers are made with
 * the factory. The stitch controller is made on its first request and then reused. Only the
 * application context is kept, so the factory holds no activity.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.controller.SamlConnectionController;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;

/**
 * The store's controllers of the kiosk module.
 */
public class ModuleSKControllerFactory implements ModuleSKControllerFactoryInterface {

    private final ITracking _trackingController = new ModuleTrackingImpl();

    private final Context _context;

    private StitchControllerInterface _stitchController;

    private final SamlConnectionControllerInterface _samlConnectionController;

    public ModuleSKControllerFactory(Context context) {
        _context = context.getApplicationContext();
        // Gets the context as passed, but SamlConnectionController keeps only its application
        // context.
        _samlConnectionController = new SamlConnectionController(context);
    }

    @Override
    public ITracking getSKTrackingController() {
        return _trackingController;
    }

    /**
     * One controller of the store fronts for the application, made once the stitch coordinator is
     * registered.
     */
    @Override
    public StitchControllerInterface getStitchController() {
        // Built on the first call rather than in the constructor; each later call returns this
        // same instance.
        if (_stitchController == null) {
            _stitchController = new StitchControllerImpl(_context);
        }
        return _stitchController;
    }

    @Override
    public SamlConnectionControllerInterface getSAMLConnectionController() {
        return _samlConnectionController;
    }
}
