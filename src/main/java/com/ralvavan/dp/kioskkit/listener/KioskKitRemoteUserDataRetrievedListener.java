/*
 * Receives one range of remote user data of a given RemoteUserDataInfo type.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Collection;

public interface KioskKitRemoteUserDataRetrievedListener {

    void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, int total,
                             @NonNull ConnectionError connectionError, @Nullable Collection<RemoteUserData> remoteUserDataCollection);

}
