package com.ralvavan.dp.kioskkit.service.subscription.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Subscriptions to titles: products, purchases.
 */
public interface SubscriptionServiceInterface {

    /**
     * The subscription offers of a title (empty when it has none).
     */
    void retrieveSubscriptionProducts(@NonNull String titleId, @NonNull Callback<List<Product>> callback);

    /**
     * Sends the store receipt of a subscription to the server, which gives the title's rights.
     */
    void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback);
}
