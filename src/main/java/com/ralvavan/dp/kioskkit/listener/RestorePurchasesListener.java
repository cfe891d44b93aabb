/*
 * Extends the restore-transactions callbacks with a failure for one transaction, reporting that
 * transaction, its position out of the total, and the error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

public interface RestorePurchasesListener extends KioskKitRestoreTransactionsListener {

	void onTransactionRestoringFailed(TransactionData transactionData, int currentPurchase, int totalPurchases, ConnectionError connectionError);

}
