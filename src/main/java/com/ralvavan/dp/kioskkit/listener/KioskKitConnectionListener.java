/*
 * Callbacks for account operations: testing an advantage number, finding, creating, linking and
 * unlinking an account, requesting a forgotten password, and getting account information. Every
 * method receives a KioskKitController as its first argument, so one listener can tell which
 * controller a result belongs to.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Map;

public interface KioskKitConnectionListener {

    void onAdvantageNumberTested(KioskKitController kioskKitController, ConnectionError error);

    /**
     * Implementers must define both onAccountFounded overloads; this one carries only the found
     * flag, without a ConnectionError.
     */
    void onAccountFounded(KioskKitController kioskKitController, boolean founded);

    void onAccountFounded(KioskKitController kioskKitController, boolean founded, ConnectionError error);

    void onAccountCreated(KioskKitController kioskKitController, ConnectionError error);

    void onForgottenParswordRequestSent(KioskKitController kioskKitController, ConnectionError error);

    /**
     * The account information arrives as a Map from String to String, after the error argument.
     */
    void onInformationsGot(KioskKitController kioskKitController, ConnectionError error, Map<String, String> informations);

    void onAccountLinked(KioskKitController kioskKitController, String accountId, ConnectionError error);

    void onAccountUnlinked(KioskKitController kioskKitController, ConnectionError error);

}
