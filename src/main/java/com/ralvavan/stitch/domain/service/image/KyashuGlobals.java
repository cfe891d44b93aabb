package com.ralvavan.stitch.domain.service.image;

import android.content.Context;

import com.ralvavan.stitch.presentation.R;

/**
 * Address of the image server (Kyashu) the app's image service builds its urls on.
 */
public class KyashuGlobals {

    /**
     * Null until setServerUrl gives a value; getServerUrl then falls back to the resource.
     */
    private static String sServerUrl;

    /**
     * Points the app at another image server (tests, start runner); null goes back to the
     * R.string.kyashu_server_url resource. It counts for the image service made after it.
     */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    public static String getServerUrl(Context context) {
        return sServerUrl != null ? sServerUrl : context.getString(R.string.kyashu_server_url);
    }
}
