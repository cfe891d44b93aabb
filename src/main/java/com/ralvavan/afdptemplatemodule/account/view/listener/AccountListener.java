package com.ralvavan.afdptemplatemodule.account.view.listener;

/**
 * Told when the device has been linked to the user's account (the user is logged in).
 */
public interface AccountListener {

    /**
     * Called after the link succeeds; this interface has no failure callback.
     */
    void onAccountLinked();
}
