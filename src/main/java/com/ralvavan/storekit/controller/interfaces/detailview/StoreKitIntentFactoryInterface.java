package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the intents that open the store's detail screens.
 */
public interface StoreKitIntentFactoryInterface {

    /**
     * @return the intent of the detail screen; the caller adds the item's id and class
     * ("EXTRA_ITEM_ID", "EXTRA_ITEM_CLASS")
     */
    Intent getDetailActivityIntent(Context context);
}
