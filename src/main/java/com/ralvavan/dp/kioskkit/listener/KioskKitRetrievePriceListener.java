/*
 * Receives store ItemData for price requests as a list, with a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.model.ItemData;

import java.util.List;

public interface KioskKitRetrievePriceListener {

    void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error);

}
