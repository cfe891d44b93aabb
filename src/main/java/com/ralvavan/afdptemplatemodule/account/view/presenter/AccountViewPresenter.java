package com.ralvavan.afdptemplatemodule.account.view.presenter;

import java.util.Map;

/**
 * What the account screen asks of the user's account: log in, log out, create an account, reset
 * its password.
 */
public interface AccountViewPresenter {

    /**
     * The outcome comes back through AccountView: onUserConnected, or showError on failure.
     */
    void connectUser(String login, String password);

    void disconnectUser();

    /**
     * @param parameters the account's further informations
     * @param sendMail   whether the server mails the new user
     */
    void createAccount(String mail, String password, Map<String, Object> parameters, boolean sendMail);

    void resetPassword(String mail);
}
