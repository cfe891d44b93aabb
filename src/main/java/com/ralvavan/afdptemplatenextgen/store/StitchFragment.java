package com.ralvavan.afdptemplatenextgen.store;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.R;

/**
 * Store shown as categories: the store front that the server gives by default (its key is then
 * kept for the next times).
 */
public class StitchFragment extends NextGenStitchKioskFragment {

    /**
     * @return true when the app's store is configured to show categories
     */
    public static boolean isCategoryViewEnable(Context context) {
        // Read from a boolean resource, so the app's resource configuration decides.
        return context.getResources().getBoolean(R.bool.afsmt_store_category_view_enable);
    }
}
