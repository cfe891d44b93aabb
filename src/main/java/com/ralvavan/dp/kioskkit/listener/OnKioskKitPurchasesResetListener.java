/*
 * Single callback reporting a purchase reset, with a ConnectionError for the outcome.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface OnKioskKitPurchasesResetListener {

    void onPurchasesReset(ConnectionError error);

}
