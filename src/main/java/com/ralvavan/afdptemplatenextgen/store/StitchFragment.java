package com.ralvavan.afdptemplatenextgen.store;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.R;

/**
 * Store shown as categories.
 */
public class StitchFragment extends Fragment {

    /**
     * @return true when the app's store is configured to show categories
     */
    public static boolean isCategoryViewEnable(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_store_category_view_enable);
    }
}
