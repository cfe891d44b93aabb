package com.ralvavan.afdptemplatemodule.controller;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Log-in through the application's SAML identity provider: the page to open, then the link of
 * the account that the provider's answer names.
 */
public interface SamlConnectionControllerInterface {

    interface SamlConnectionControllerListener {
        /**
         * @param url the identity provider's log-in page, null when SAML log-in is not possible
         */
        void onDataReceived(String url, ConnectionError connectionError);
    }

    interface AccountConnectionControllerListener {
        /**
         * The connection error holds the server's answer even on success.
         */
        void onConnectionSucceeded(ConnectionError connectionError);

        void onConnectionFailed(ConnectionError connectionError);
    }

    /**
     * Gives the provider's page with the authentication request already in its query.
     */
    void getDataToInitiateConnection(SamlConnectionControllerListener listener);

    /**
     * Links this device to the account that the SAML response (as the return page shows it)
     * names.
     */
    void connect(String samlResponse, AccountConnectionControllerListener listener);
}
