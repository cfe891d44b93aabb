/*
 * Picks the fragments of the store: each store front by its stitch key, and the detail fragment of
 * an item by the item's model class, with the item's id passed on to the fragment.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;

/**
 * The NextGen kiosk's store screens; the details of an issue, a title and a category are
 * StoreKitIssueFragment, StoreKitTitleFragment and StoreKitCategoryFragment.
 */
public class NextGenFragmentFactory implements StoreKitFragmentFactoryInterface {

    @Override
    public Fragment getStitchFragment(String stitchKey) {
        return NextGenStitchKioskFragment.newInstance(stitchKey, true);
    }

    @Nullable
    @Override
    public Fragment getDetailFragment(@NonNull Class<?> itemClass, @NonNull String itemId) {
        // isAssignableFrom also accepts subclasses of the model classes; the order of the checks
        // decides when a class matches more than one.
        if (Issue.class.isAssignableFrom(itemClass)) {
            return StoreKitIssueFragment.newInstance(itemId);
        }
        if (Title.class.isAssignableFrom(itemClass)) {
            return StoreKitTitleFragment.newInstance(itemId);
        }
        if (Category.class.isAssignableFrom(itemClass)) {
            return StoreKitCategoryFragment.newInstance(itemId);
        }
        // Any other class gives null, and NextGenDetailActivity then closes itself.
        return null;
    }
}
