/*
 * Reports synchronisation of remote user data for one RemoteUserDataInfo type; the error is
 * annotated @Nullable, so null is an allowed value.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitRemoteUserDataSynchronisationListener {

	void onRemoteUserDataSynchronized(RemoteUserDataInfo.Types type, @Nullable ConnectionError error);

}
