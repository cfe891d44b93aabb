package com.ralvavan.dp.connection.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Callback for a voucher request. The voucher string arrives together with the connection error of
 * the call.
 */
public interface VoucherListener {

    /**
     * Called when a voucher is retrieved
     * @param voucher the retrieved voucher
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onVoucherFinished(String voucher, ConnectionError connectionError);
}
