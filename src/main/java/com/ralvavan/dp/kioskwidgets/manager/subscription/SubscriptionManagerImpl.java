/*
 * Lists a title's subscription products and buys one through StorePurchase, with the subscription
 * service checking the receipt. The other calls forward to that service, which must be set first.
 */
package com.ralvavan.dp.kioskwidgets.manager.subscription;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.StorePurchase;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * The subscriptions of the kiosk's screens, over the kit's subscription service.
 */
public class SubscriptionManagerImpl implements SubscriptionManagerInterface {

    /**
     * Used both for the product list and, through the receipt validator built in subscribe, for
     * checking each store receipt.
     */
    private SubscriptionServiceInterface _subscriptionService;

    private Context _context;

    @Override
    public void setSubscriptionService(SubscriptionServiceInterface subscriptionService) {
        _subscriptionService = subscriptionService;
    }

    @Override
    public void initialize(Context context) {
        // Only the application context is kept, so the Activity of a screen is not held here.
        _context = context.getApplicationContext();
    }

    @Override
    public void retrieveSubscriptionProducts(@NonNull String titleId, @NonNull Callback<List<Product>> callback) {
        _subscriptionService.retrieveSubscriptionProducts(titleId, callback);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @NonNull Product product, @NonNull KioskKitPurchaseListener listener) {
        // The product's item id is what the listener hears about. Since the product is passed in
        // non-null, StorePurchase goes straight to the store without the no-product failure.
        StorePurchase.buy(activity, product.getItemId(), product, new StorePurchase.ReceiptValidator() {
            @Override
            public void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback) {
                _subscriptionService.validatePurchase(transactionData, callback);
            }
        }, listener);
    }
}
