/*
 * Gives StoreKit an explicit intent for NextGenDetailActivity; the caller adds the item extras, as
 * NextGenDeepLinkHandler does, or the activity closes at once.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;

/**
 * The NextGen kiosk's detail screen is NextGenDetailActivity.
 */
public class NextGenIntentFactory implements ModuleIntentFactoryInterface {

    @Override
    public Intent getDetailActivityIntent(Context context) {
        return new Intent(context, NextGenDetailActivity.class);
    }
}
