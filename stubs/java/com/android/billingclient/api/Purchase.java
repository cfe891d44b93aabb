// Stand-in for the Google Play Billing Library's Purchase (see BillingClient): a purchase is its JSON
// receipt, as Google Play signs it, and the signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    private final String _originalJson;
    private final String _signature;
    private final JSONObject _parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        _originalJson = jsonPurchaseInfo;
        _signature = signature;
        _parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return _parsedJson.optString("orderId");
    }

    public String getSku() {
        return _parsedJson.optString("productId");
    }

    public long getPurchaseTime() {
        return _parsedJson.optLong("purchaseTime");
    }

    /**
     * This stub reads only the purchaseToken key, whereas the Play Billing Library first reads a
     * token key and falls back to purchaseToken.
     */
    public String getPurchaseToken() {
        return _parsedJson.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }

    public static class PurchasesResult {

        private final int _responseCode;
        private final List<Purchase> _purchaseList;

        public PurchasesResult(int responseCode, List<Purchase> purchaseList) {
            _responseCode = responseCode;
            _purchaseList = purchaseList;
        }

        public int getResponseCode() {
            return _responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return _purchaseList;
        }
    }
}
