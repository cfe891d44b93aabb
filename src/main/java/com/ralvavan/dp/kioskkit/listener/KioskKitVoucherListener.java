/*
 * Reports voucher use for one issue, identified by its store id, as success or failure with an
 * error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitVoucherListener {

    void onUseVoucherCompleted(final String issueStoreId);

    void onUseVoucherFailed(final String issueStoreId, final ConnectionError connectionError);

}
