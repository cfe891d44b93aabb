package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.v4.app.Fragment;

/**
 * Makes the fragments of the store's screens.
 */
public interface StoreKitFragmentFactoryInterface {

    /**
     * @return the screen of a store front opened from another one
     */
    Fragment getStitchFragment(String stitchKey);
}
