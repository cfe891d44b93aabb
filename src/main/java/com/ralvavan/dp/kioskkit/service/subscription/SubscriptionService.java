/*
 * Fetches a title's subscription products and validates subscription receipts through the kiosk
 * server's purchase requests. Each call builds a new purchase request manager over the connection
 * manager field, and product maps are converted into Product objects before they reach the caller.
 */
package com.ralvavan.dp.kioskkit.service.subscription;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.manager.PurchaseRequestManager;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subscription service over the kiosk server's requests.
 */
public class SubscriptionService implements SubscriptionServiceInterface {

    protected final ConnectionManager _connectionManager;

    public SubscriptionService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    @Override
    public void retrieveSubscriptionProducts(@NonNull String titleId, @NonNull final Callback<List<Product>> callback) {
        // The products are asked for by title id, and every product returned is kept, not only the
        // first.
        new PurchaseRequestManager(_connectionManager).getProducts(titleId, 2, new Callback<List<HashMap<String, Object>>>() {
            @Override
            public void callback(List<HashMap<String, Object>> items, int flags, @NonNull ConnectionError error) {
                List<Product> products = null;
                // A null answer stays null for the caller, while an empty answer becomes an empty
                // list.
                if (items != null) {
                    products = new ArrayList<Product>();
                    for (HashMap<String, Object> item : items) {
                        products.add(new Product(item));
                    }
                }
                // The answer's own flags and error are forwarded unchanged.
                callback.callback(products, flags, error);
            }
        });
    }

    @Override
    public void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback) {
        // Passed straight through, so the caller's callback receives the server's answer directly.
        new PurchaseRequestManager(_connectionManager).validateReceipt(transactionData, callback);
    }
}
