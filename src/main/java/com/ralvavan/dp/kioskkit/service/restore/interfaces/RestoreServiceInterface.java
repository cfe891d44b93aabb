package com.ralvavan.dp.kioskkit.service.restore.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Restores the user's store purchases on the kiosk server.
 */
public interface RestoreServiceInterface {

    /**
     * Sends the receipts one after the other; the listener hears of each, then of the end, with
     * the last failure's error (NO_ERROR when all were restored).
     */
    void restoreTransactions(@NonNull List<TransactionData> transactions, @NonNull RestorePurchasesListener listener);
}
