package com.ralvavan.afdptemplatenextgen.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;

/**
 * The NextGen kiosk's store screens; an issue's detail is StoreKitIssueFragment.
 */
public class NextGenFragmentFactory implements StoreKitFragmentFactoryInterface {

    @Override
    public Fragment getStitchFragment(String stitchKey) {
        return NextGenStitchKioskFragment.newInstance(stitchKey, true);
    }

    @Nullable
    @Override
    public Fragment getDetailFragment(@NonNull Class<?> itemClass, @NonNull String itemId) {
        if (Issue.class.isAssignableFrom(itemClass)) {
            return StoreKitIssueFragment.newInstance(itemId);
        }
        return null;
    }
}
