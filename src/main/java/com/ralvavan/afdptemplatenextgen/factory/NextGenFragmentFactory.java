package com.ralvavan.afdptemplatenextgen.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;

/**
 * The NextGen kiosk's store screens.
 */
public class NextGenFragmentFactory implements StoreKitFragmentFactoryInterface {

    @Override
    public Fragment getStitchFragment(String stitchKey) {
        return NextGenStitchKioskFragment.newInstance(stitchKey, true);
    }
}
