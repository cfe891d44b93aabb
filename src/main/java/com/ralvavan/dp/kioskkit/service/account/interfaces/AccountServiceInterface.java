package com.ralvavan.dp.kioskkit.service.account.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.UserData;

/**
 * The user's account on the kiosk server and the rights attached to it.
 */
public interface AccountServiceInterface {

    @NonNull
    UserData getUserData();

    boolean isLinked();

    /**
     * Asks the server for the user's rights and keeps them in the user data.
     */
    void updateUserRights(int flags, @NonNull Callback<Void> callback);
}
