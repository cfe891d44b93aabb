package com.ralvavan.afdptemplatemodule;

import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;

/**
 * The store's controller factory of the kiosk module.
 */
public interface ModuleSKControllerFactoryInterface extends StoreKitControllerFactoryInterface {

    /**
     * Adds the SAML log-in controller to what the store kit factory offers.
     */
    SamlConnectionControllerInterface getSAMLConnectionController();
}
