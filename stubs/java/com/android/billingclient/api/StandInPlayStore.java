// Stand-in for Google Play's side of in-app billing: the payment sheet and the purchases that the
// user's Google account owns. No money moves: the payment sheet answers "user cancelled" unless a
// test calls setPays(true); a paid purchase gets a new order id and purchase token and is then owned
// by the account (until consumed), as Google Play keeps it. ownPurchase adds a purchase the account
// made earlier (on another device, for instance).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class StandInPlayStore {

    private static boolean sPays = false;

    /** The purchases of the account, each with its sku type. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final List<String> sOwnedTypes = new ArrayList<>();

    private StandInPlayStore() {
    }

    /**
     * What the user does in the payment sheet: pay (true) or cancel (false, the default).
     */
    public static synchronized void setPays(boolean pays) {
        sPays = pays;
    }

    /**
     * Gives the account a purchase it made before, with the receipt's purchase token.
     */
    public static synchronized void ownPurchase(String sku, String skuType, String purchaseToken) {
        own(newPurchase(sku, purchaseToken), skuType);
    }

    /**
     * Back to a new account that cancels every payment.
     */
    public static synchronized void reset() {
        sPays = false;
        sOwned.clear();
        sOwnedTypes.clear();
    }

    private static void own(Purchase purchase, String skuType) {
        sOwned.add(purchase);
        sOwnedTypes.add(skuType);
    }

    private static Purchase newPurchase(String sku, String purchaseToken) {
        try {
            JSONObject receipt = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", purchaseToken);
            return new Purchase(receipt.toString(), "stand-in-signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Purchase findOwned(String sku) {
        for (Purchase purchase : sOwned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * The billing client of the app, answering on the main thread as the library does.
     */
    static final class Client extends BillingClient {

        private final Handler _mainHandler = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener _listener;
        private boolean _ready;

        Client(Context context, PurchasesUpdatedListener listener) {
            _listener = listener;
        }

        @Override
        public boolean isReady() {
            return _ready;
        }

        @Override
        public void startConnection(@NonNull final BillingClientStateListener listener) {
            // Ready at once, before the setup callback has run; the library's client turns ready
            // only once its service is connected.
            _ready = true;
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
        }

        @Override
        public void endConnection() {
            _ready = false;
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!_ready) {
                return BillingResponse.SERVICE_DISCONNECTED;
            }
            if (params.getSku() == null || params.getSkuType() == null) {
                return BillingResponse.DEVELOPER_ERROR;
            }
            final int responseCode;
            final List<Purchase> purchases;
            synchronized (StandInPlayStore.class) {
                if (findOwned(params.getSku()) != null) {
                    responseCode = BillingResponse.ITEM_ALREADY_OWNED;
                    purchases = null;
                } else if (sPays) {
                    Purchase purchase = newPurchase(params.getSku(), "gp-" + UUID.randomUUID());
                    own(purchase, params.getSkuType());
                    responseCode = BillingResponse.OK;
                    purchases = Collections.singletonList(purchase);
                } else {
                    responseCode = BillingResponse.USER_CANCELED;
                    purchases = null;
                }
            }
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onPurchasesUpdated(responseCode, purchases);
                }
            });
            return BillingResponse.OK;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!_ready) {
                return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
            }
            List<Purchase> purchases = new ArrayList<>();
            synchronized (StandInPlayStore.class) {
                for (int i = 0; i < sOwned.size(); i++) {
                    if (sOwnedTypes.get(i).equals(skuType)) {
                        purchases.add(sOwned.get(i));
                    }
                }
            }
            return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
        }

        @Override
        public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
            // There is no ready check, so a consume after endConnection still succeeds here; the
            // library answers SERVICE_DISCONNECTED instead.
            int code = BillingResponse.ITEM_NOT_OWNED;
            synchronized (StandInPlayStore.class) {
                for (int i = 0; i < sOwned.size(); i++) {
                    if (sOwned.get(i).getPurchaseToken().equals(purchaseToken)) {
                        sOwned.remove(i);
                        sOwnedTypes.remove(i);
                        code = BillingResponse.OK;
                        break;
                    }
                }
            }
            final int responseCode = code;
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeResponse(responseCode, purchaseToken);
                }
            });
        }
    }
}
