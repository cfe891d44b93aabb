package com.ralvavan.afdptemplatemodule.utils.deeplink;

import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * The intent factory of the kiosk module.
 */
public interface ModuleIntentFactoryInterface extends StoreKitIntentFactoryInterface {
}
