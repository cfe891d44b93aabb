package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface ResetPurchasesListener {

    /**
     * Callback when the purchases have been reset
     *
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onResetPurchasesWithError(ConnectionError connectionError);

}
