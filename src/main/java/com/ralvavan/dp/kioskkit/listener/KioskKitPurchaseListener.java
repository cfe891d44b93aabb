/*
 * Reports a purchase outcome per itemId: a transaction id on success, or an error with a
 * cancellation flag on failure.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitPurchaseListener {
	
	void onPurchaseCompleted(String itemId, String transactionId);
	
	void onPurchaseFailed(String itemId, ConnectionError connectionError, boolean isPurchaseCancelled);
	
}
