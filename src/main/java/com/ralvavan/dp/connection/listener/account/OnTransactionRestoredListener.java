package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Callback for restoring transactions. The transactions arrive as raw JSON, and the receiver does
 * the parsing itself.
 */
public interface OnTransactionRestoredListener {

    /**
     * Callback when we got the transaction id.
     *
     * @param error           the remote error. null if no error.
     * @param transactionJson the transactions in json
     */
    void onTransactionRestored(ConnectionError error, String transactionJson);
}
