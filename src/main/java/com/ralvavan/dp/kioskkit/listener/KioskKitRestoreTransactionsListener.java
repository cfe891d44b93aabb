/*
 * Callbacks for restoring transactions: the retrieved TransactionData list with an error, progress
 * for one transaction given as an index out of a total, and a final call carrying the error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

public interface KioskKitRestoreTransactionsListener {

    void onAllTransactionsRetrieved(List<TransactionData> transactionDataList, ConnectionError connectionError);

    void onTransactionRestoring(TransactionData transactionData, int index, int total);

    void onAllTransactionsRestored(ConnectionError connectionError);

}
