/*
 * Success and failure callbacks for a push-notification update; only failure carries a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitPushNotificationsUpdateListener {

	void onPushNotificationsUpdateCompleted();

	void onPushNotificationsUpdateFailed(ConnectionError connectionError);

}
