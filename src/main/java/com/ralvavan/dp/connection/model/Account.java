package com.ralvavan.dp.connection.model;

import android.support.annotation.Nullable;

/**
 * The user account the device is linked to. The mail is kept as the server sends it, encrypted;
 * an anonymous account (device not linked) has none.
 */
public class Account {

    private final String _cryptedMail;

    /**
     * null makes an anonymous account; UserData.isLinked tests exactly this.
     */
    public Account(@Nullable String cryptedMail) {
        _cryptedMail = cryptedMail;
    }

    @Nullable
    public String getCryptedMail() {
        return _cryptedMail;
    }
}
