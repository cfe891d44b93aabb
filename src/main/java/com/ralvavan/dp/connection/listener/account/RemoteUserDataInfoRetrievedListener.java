package com.ralvavan.dp.connection.listener.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Collection;

/**
 * Callback for a linked account's user data, paged by type. current, total and offset together
 * describe the progress of the listing; for example, current 20, offset 40 and total 100 means
 * more pages remain. connectionError is never null, while userDataInfos may be.
 */
public interface RemoteUserDataInfoRetrievedListener {

    /**
     * Called when we retrieved all data of linked account
     * @param type the {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo.Types} of the value retrieved
     * @param current the current count of current values retrieved
     * @param total the total of values retrieved with the parameter type
     * @param offset the offset of the listing
     * @param connectionError the {@link ConnectionError} of the call
     * @param userDataInfos the {@link Collection} of {@link RemoteUserDataInfo}
     */
    void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int current, int total, int offset, @NonNull ConnectionError connectionError, @Nullable Collection<RemoteUserDataInfo> userDataInfos);

}
