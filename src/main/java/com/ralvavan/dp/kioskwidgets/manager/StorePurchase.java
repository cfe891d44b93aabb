/*
 * Runs one in-app purchase end to end through chained callbacks: the store takes payment, the
 * given validator sends the receipt to the server, a consumable purchase is consumed, the user's
 * rights are asked again, and only then is the listener told it completed. Each failure on the way
 * stops the chain and reaches the listener as onPurchaseFailed with the item id the caller passed,
 * never the store's product id.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.TransactionData;

/**
 * One purchase of an item: paid in the in-app store, then its receipt sent to the kiosk server,
 * which gives the rights; the user's rights are then asked again so the screens show them.
 */
public class StorePurchase {

    /**
     * Sends a receipt to the kiosk server (the service of the item's kind).
     */
    public interface ReceiptValidator {
        /**
         * A success error in the callback lets the purchase go on. Any other error goes to the
         * listener as a failure, not a cancellation.
         */
        void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback);
    }

    /**
     * @param product the item's product, null when the server has none for it
     */
    public static void buy(@NonNull final Activity activity, @NonNull final String itemId, @Nullable final Product product,
                           @NonNull final ReceiptValidator validator, @NonNull final KioskKitPurchaseListener listener) {
        // With no product there is nothing to buy in the store, so the listener fails at once with
        // the no-product error and cancelled set to false.
        if (product == null) {
            listener.onPurchaseFailed(itemId, ConnectionErrorFactory.getInstance(activity).getError(ConnectionErrorType.AddIssueNoProductFoundError), false);
            return;
        }
        InAppManager.getInstance(activity).purchase(activity, product.getProductId(), product.isSubscription(), new InAppManager.PurchaseListener() {
            @Override
            public void onPurchaseSucceeded(final TransactionData transactionData) {
                validator.validatePurchase(transactionData, new Callback<Void>() {
                    @Override
                    public void callback(Void data, int flags, @NonNull final ConnectionError error) {
                        if (!ConnectionError.isSuccess(error)) {
                            listener.onPurchaseFailed(itemId, error, false);
                            return;
                        }
                        // The purchase is consumed only after the server has accepted the receipt,
                        // so a rejected receipt leaves the store purchase unconsumed.
                        InAppManager.getInstance(activity).consumeIfConsumable(transactionData);
                        ConnectionHelper.getInstance(activity).updateUserRights(new UpdateUserRightsListener() {
                            @Override
                            public void onUserRightsUpdated(boolean success) {
                                // The success flag of the rights refresh is not looked at:
                                // completion is reported with the store's transaction id either
                                // way.
                                listener.onPurchaseCompleted(itemId, transactionData.getTransactionId());
                            }
                        });
                    }
                });
            }

            @Override
            public void onPurchaseFailed(String productId, boolean cancelled) {
                // A user cancel is reported with NO_ERROR and cancelled set to true, so callers
                // can tell it apart from a real store failure, which gets the action-failed error.
                listener.onPurchaseFailed(itemId, cancelled ? ConnectionError.NO_ERROR
                        : ConnectionErrorFactory.getInstance(activity).getError(ConnectionErrorType.ActionFailedError), cancelled);
            }
        });
    }
}
