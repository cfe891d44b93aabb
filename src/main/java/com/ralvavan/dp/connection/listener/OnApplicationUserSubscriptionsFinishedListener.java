package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for an application user's subscriptions, each one given as a ProductInfo.
 * Implementations should check connectionError before trusting the list.
 */
public interface OnApplicationUserSubscriptionsFinishedListener {

    /**
     * Called when subscriptions of an application user are retrieved
     * @param productInfos the {@link List} of {@link ProductInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onApplicationUserSubscriptionsFinished(List<ProductInfo> productInfos, ConnectionError connectionError);
}
