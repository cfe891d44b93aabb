package com.ralvavan.dp.connection;

import android.content.Context;

import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by every kiosk-server request: the market the app is published on (sent as
 * "deviceId"), the licence types the app accepts, and the server address.
 */
public class ConnectionGlobals {

    public static final int MARKET_UNKNOWN = 0;
    public static final int MARKET_GOOGLE_PLAY = 1;
    public static final int MARKET_AMAZON = 2;

    /**
     * Mutable default, Google Play. getMarketID does not change it.
     */
    public static int MARKET_TYPE_ID = MARKET_GOOGLE_PLAY;

    /**
     * Licence types of the application details the app accepts in the server's certificate.
     */
    public static final List<String> APPLICATION_LICENCE_TYPE = new ArrayList<String>();

    private static String sServerUrl;

    /**
     * @param market the market name of the app configuration ("google", "googleplay", "amazon")
     */
    public static int getMarketID(String market) {
        // null and unknown names both give MARKET_UNKNOWN.
        if (market == null) {
            return MARKET_UNKNOWN;
        }
        // Case and surrounding spaces are ignored, e.g. " GooglePlay " gives MARKET_GOOGLE_PLAY.
        switch (market.trim().toLowerCase()) {
            case "google":
            case "googleplay":
            case "google_play":
                return MARKET_GOOGLE_PLAY;
            case "amazon":
                return MARKET_AMAZON;
            default:
                return MARKET_UNKNOWN;
        }
    }

    /**
     * Points the app at another kiosk server (tests, start runner); null goes back to the
     * R.string.kiosk_server_url resource.
     */
    public static void setServerUrl(String serverUrl) {
        sServerUrl = serverUrl;
    }

    public static String getServerUrl(Context context) {
        // A set override wins over the resource until it is set back to null.
        return sServerUrl != null ? sServerUrl : context.getString(R.string.kiosk_server_url);
    }
}
