// Stand-in for the Google Play Billing Library's com.android.billingclient.api.BillingClient (1.x API;
// the library is served only by Google's own repository). There is no Play Store here: the client made
// by newBuilder talks to StandInPlayStore, whose payment sheet answers "user cancelled" unless a test
// sets it to pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

public abstract class BillingClient {

    /** Response codes of the billing calls. */
    public @interface BillingResponse {
        /**
         * This stub leaves out FEATURE_NOT_SUPPORTED (-2) and SERVICE_UNAVAILABLE (2), which the
         * library defines.
         */
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Kinds of products. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context _context;
        private PurchasesUpdatedListener _listener;

        private Builder(Context context) {
            _context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public BillingClient build() {
            if (_listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StandInPlayStore.Client(_context, _listener);
        }
    }

    public abstract boolean isReady();

    public abstract void startConnection(@NonNull BillingClientStateListener listener);

    public abstract void endConnection();

    /**
     * Shows the payment sheet; its outcome goes to the PurchasesUpdatedListener.
     */
    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * The purchases the user's account owns (not consumed), from the store's cache.
     */
    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void consumeAsync(String purchaseToken, ConsumeResponseListener listener);
}
