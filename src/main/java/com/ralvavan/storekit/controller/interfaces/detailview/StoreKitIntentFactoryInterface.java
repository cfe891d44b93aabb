package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the intents that open the store's detail screens.
 */
public interface StoreKitIntentFactoryInterface {

    /**
     * The intent of the detail screen; the caller adds the item as the extras "EXTRA_ITEM_ID"
     * (its id) and "EXTRA_ITEM_CLASS" (its model class, e.g. Issue.class).
     */
    Intent getDetailActivityIntent(Context context);
}
