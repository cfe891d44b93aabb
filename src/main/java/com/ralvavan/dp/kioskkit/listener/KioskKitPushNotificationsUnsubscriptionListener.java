/*
 * Success and failure callbacks for a push-notification unsubscription; only failure carries a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitPushNotificationsUnsubscriptionListener {

	void onPushNotificationsUnsubscriptionCompleted();

	void onPushNotificationsUnsubscriptionFailed(ConnectionError connectionError);

}
