package com.ralvavan.storekit.util;

import android.content.Context;

import com.ralvavan.kiosk.R;

/**
 * Settings of the store, read from the application's resources.
 */
public class StoreKitParams {

    /**
     * @return whether the store offers a search
     */
    public static boolean isSearchEnable(Context context) {
        // This is read on each call and not kept, so it follows the resource qualifiers of the
        // given context.
        return context.getResources().getBoolean(R.bool.afsmt_search_enable);
    }

    /**
     * @return whether the user must log in before using the kiosk
     */
    public static boolean isLoginForced(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_login_forced);
    }
}
