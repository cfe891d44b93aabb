package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Makes the fragments of the store's screens.
 */
public interface StoreKitFragmentFactoryInterface {

    /**
     * @return the screen of a store front opened from another one
     */
    Fragment getStitchFragment(String stitchKey);

    /**
     * @param itemClass the model class of the item (e.g. Issue.class)
     * @return the detail fragment of the item, null when the store has no detail screen for its
     * kind
     */
    @Nullable
    Fragment getDetailFragment(@NonNull Class<?> itemClass, @NonNull String itemId);
}
