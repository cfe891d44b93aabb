package com.ralvavan.dp.connection;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Wire encoding of the "data" field of kiosk-server requests: Base64 of the UTF-8 JSON text.
 */
public class DPConnect {

    public String encodedDataWithString(String data) {
        // NO_WRAP keeps the value on one line, e.g. "{}" becomes "e30=".
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
