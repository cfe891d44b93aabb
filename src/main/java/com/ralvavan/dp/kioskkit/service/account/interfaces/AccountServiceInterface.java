package com.ralvavan.dp.kioskkit.service.account.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.UserData;

import java.util.Map;

/**
 * The user's account on the kiosk server and the rights attached to it.
 */
public interface AccountServiceInterface {

    /**
     * Never null; it is the user data the connection manager holds.
     */
    @NonNull
    UserData getUserData();

    /**
     * Answered from the stored user data, without a request.
     */
    boolean isLinked();

    /**
     * Asks the server for the user's rights and keeps them in the user data.
     */
    void updateUserRights(int flags, @NonNull Callback<Void> callback);

    /**
     * Links this device to the account (log-in); the user's rights are asked again before the
     * listener hears of it.
     */
    void linkDeviceWithUser(@NonNull String login, @NonNull String password, @NonNull OnAccountLinkedListener listener);

    /**
     * Links this device to the account that an identity provider's SAML response names.
     */
    void linkDeviceWithSamlResponse(@NonNull String samlResponse, @NonNull OnAccountLinkedListener listener);

    /**
     * Unlinks this device from its account (log-out); the account's rights go with it.
     */
    void unlinkDeviceWithUser(@NonNull OnAccountUnlinkedListener listener);

    /**
     * Only creates the account. The device stays unlinked until one of the link methods succeeds.
     */
    void createAccount(@NonNull String mail, @NonNull String password, @NonNull Map<String, Object> parameters, boolean sendMail, @NonNull OnAccountCreationListener listener);

    void resetPassword(@NonNull String mail, @NonNull OnResetPasswordListener listener);
}
