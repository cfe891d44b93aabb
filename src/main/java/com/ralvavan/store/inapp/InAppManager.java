package com.ralvavan.store.inapp;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases through Google Play billing: buying a product, listing the purchases the
 * user's store account owns (to restore them), consuming a bought item. One instance per
 * application.
 */
public class InAppManager implements PurchasesUpdatedListener {

    /**
     * Whether bought items are consumed (bought again each time) rather than owned once.
     */
    public static boolean INAPP_IS_CONSUMABLE = false;

    /**
     * Told of the end of a purchase.
     */
    public interface PurchaseListener {

        /**
         * Given the purchase of the product asked for, picked from those the store returned.
         */
        void onPurchaseSucceeded(TransactionData transactionData);

        /**
         * @param cancelled true when the user closed the payment sheet, false for a store error
         */
        void onPurchaseFailed(String productId, boolean cancelled);
    }

    /**
     * Told of the purchases the store account owns; null when the store could not be asked.
     */
    public interface TransactionsListener {

        /**
         * Items come first, then subscriptions; an account with no purchases gives an empty list,
         * not null.
         */
        void onTransactionsRetrieved(List<TransactionData> transactions);
    }

    private static InAppManager sInstance;

    private final Context _context;
    private final BillingClient _billingClient;

    /**
     * The purchase waiting for the payment sheet's answer; one at a time.
     */
    private String _pendingProductId;
    private boolean _pendingSubscription;
    /**
     * Non-null while a payment sheet is open; purchase refuses a second one until
     * onPurchasesUpdated clears it.
     */
    private PurchaseListener _pendingListener;

    /**
     * synchronized so that two first calls on different threads make only one instance.
     */
    public static synchronized InAppManager getInstance(Context context) {
        // One instance per application (a new application gets a new instance).
        if (sInstance == null || sInstance._context != context.getApplicationContext()) {
            // The application context is kept so that the single instance holds no activity.
            sInstance = new InAppManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private InAppManager(Context context) {
        _context = context;
        // The client reports every purchase result to onPurchasesUpdated of this instance.
        _billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Shows the store's payment sheet for the product.
     */
    public void purchase(@NonNull final Activity activity, @NonNull final String productId, final boolean subscription,
                         @NonNull final PurchaseListener listener) {
        // Connects first when needed; a failed connection is reported as a store error, not a
        // cancel.
        whenConnected(new Runnable() {
            @Override
            public void run() {
                if (_pendingListener != null) {
                    // Another payment sheet is open.
                    listener.onPurchaseFailed(productId, false);
                    return;
                }
                // Set before the sheet is launched, because the store answers through
                // onPurchasesUpdated.
                _pendingProductId = productId;
                _pendingSubscription = subscription;
                _pendingListener = listener;
                int responseCode = _billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSku(productId)
                        .setType(subscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                        .build());
                // A launch error goes through the same path as a store answer, which clears the
                // pending purchase and tells the listener.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    onPurchasesUpdated(responseCode, null);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFailed(productId, false);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The pending purchase is read and cleared first, so a second update for the same sheet
        // tells no one.
        PurchaseListener listener = _pendingListener;
        String productId = _pendingProductId;
        boolean subscription = _pendingSubscription;
        _pendingListener = null;
        _pendingProductId = null;
        // An update with no purchase waiting is dropped.
        if (listener == null) {
            return;
        }
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only the product asked for counts; other purchases in the list are ignored.
                if (purchase.getSku().equals(productId)) {
                    listener.onPurchaseSucceeded(toTransactionData(purchase, subscription));
                    return;
                }
            }
        }
        // Only USER_CANCELED counts as a cancel; any other code, or OK without the product, is a
        // store error.
        listener.onPurchaseFailed(productId, responseCode == BillingClient.BillingResponse.USER_CANCELED);
    }

    /**
     * Lists the purchases (items and subscriptions) the user's store account owns.
     */
    public void retrieveTransactions(@NonNull final TransactionsListener listener) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                // Both queries must succeed; if either fails the listener gets null, never a
                // partial list.
                Purchase.PurchasesResult items = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Purchase.PurchasesResult subscriptions = _billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (items.getResponseCode() != BillingClient.BillingResponse.OK
                        || subscriptions.getResponseCode() != BillingClient.BillingResponse.OK) {
                    listener.onTransactionsRetrieved(null);
                    return;
                }
                List<TransactionData> transactions = new ArrayList<TransactionData>();
                for (Purchase purchase : items.getPurchasesList()) {
                    transactions.add(toTransactionData(purchase, false));
                }
                for (Purchase purchase : subscriptions.getPurchasesList()) {
                    transactions.add(toTransactionData(purchase, true));
                }
                listener.onTransactionsRetrieved(transactions);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onTransactionsRetrieved(null);
            }
        });
    }

    /**
     * Once the server has given the rights of a consumable item, the store forgets it so that it
     * can be bought again; subscriptions and owned items are kept.
     */
    public void consumeIfConsumable(@NonNull final TransactionData transactionData) {
        if (!INAPP_IS_CONSUMABLE || transactionData.isSubscription()) {
            return;
        }
        // There is no failure action, so a consume that cannot connect is dropped.
        whenConnected(new Runnable() {
            @Override
            public void run() {
                // The consume result is not used; the purchase token names what is consumed.
                _billingClient.consumeAsync(transactionData.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                    }
                });
            }
        }, null);
    }

    /**
     * Runs the action now when the client is ready, else after connecting; onFailure may be null
     * and runs only when setup fails.
     */
    private void whenConnected(final Runnable action, final Runnable onFailure) {
        if (_billingClient.isReady()) {
            action.run();
            return;
        }
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    action.run();
                } else if (onFailure != null) {
                    onFailure.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static TransactionData toTransactionData(Purchase purchase, boolean subscription) {
        // The order id becomes the transaction id, and the original JSON becomes the receipt that
        // the signature covers.
        return new TransactionData(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken(),
                purchase.getOriginalJson(), purchase.getSignature(), subscription);
    }
}
