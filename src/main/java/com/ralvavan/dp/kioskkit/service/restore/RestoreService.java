/*
 * Validates a list of store transactions with the server one at a time, each request starting only
 * after the previous answer arrives. restoreTransactions starts a recursive chain at index 0. Each
 * step tells the listener which transaction is being restored and sends its receipt. The answer
 * then calls the next index, carrying the error of the latest failure, and once the index passes
 * the end the listener gets that final error.
 */
package com.ralvavan.dp.kioskkit.service.restore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.manager.PurchaseRequestManager;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Restore service over the kiosk server's requests.
 */
public class RestoreService implements RestoreServiceInterface {

    protected final ConnectionManager _connectionManager;

    public RestoreService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    @Override
    public void restoreTransactions(@NonNull List<TransactionData> transactions, @NonNull RestorePurchasesListener listener) {
        // Starting from NO_ERROR means an empty list, or a run with no failures, ends with
        // NO_ERROR.
        restoreFrom(0, transactions, ConnectionError.NO_ERROR, listener);
    }

    private void restoreFrom(final int index, final List<TransactionData> transactions, final ConnectionError lastError,
                             final RestorePurchasesListener listener) {
        // End of the chain; an empty list reaches it at once, with no request sent.
        if (index >= transactions.size()) {
            listener.onAllTransactionsRestored(lastError);
            return;
        }
        final TransactionData transactionData = transactions.get(index);
        listener.onTransactionRestoring(transactionData, index, transactions.size());
        new PurchaseRequestManager(_connectionManager).validateReceipt(transactionData, new Callback<Void>() {
            @Override
            public void callback(Void data, int flags, @NonNull ConnectionError error) {
                // A failure is reported for its transaction but does not stop the chain.
                if (!ConnectionError.isSuccess(error)) {
                    listener.onTransactionRestoringFailed(transactionData, index, transactions.size(), error);
                }
                // With three transactions where the first fails with error A and the third with
                // error C, the end report carries C; if only the first fails, A is kept because
                // later successes pass lastError on unchanged.
                restoreFrom(index + 1, transactions, ConnectionError.isSuccess(error) ? lastError : error, listener);
            }
        });
    }
}
