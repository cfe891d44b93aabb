package com.ralvavan.afdptemplatemodule.account.view.presenter;

/**
 * The account screen that AccountViewPresenter reports to.
 */
public interface AccountView {

    void onUserConnected();

    /**
     * The only failure callback, whichever presenter request failed.
     */
    void showError(String message);

    void onUserDisconnected();

    void onAccountCreated();

    void onPasswordReset();
}
