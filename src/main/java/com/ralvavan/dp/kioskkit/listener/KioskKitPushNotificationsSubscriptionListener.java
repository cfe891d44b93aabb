/*
 * Success and failure callbacks for a push-notification subscription; only failure carries a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitPushNotificationsSubscriptionListener {

	void onPushNotificationsSubscriptionCompleted();

    void onPushNotificationsSubscriptionFailed(ConnectionError connectionError);

}
