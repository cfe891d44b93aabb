// Stand-in for the Google Play Billing Library's PurchasesUpdatedListener (see BillingClient).
package com.android.billingclient.api;

import android.support.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);
}
