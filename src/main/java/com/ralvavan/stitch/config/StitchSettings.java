package com.ralvavan.stitch.config;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * StitchKit's settings: the StitchConfig of the asset stitch_config.json (addresses of the
 * store-front server and of the image server, API key and its header, application id). Another
 * store-front server or image server can be put in place of the asset's (tests, start runner).
 */
public class StitchSettings {

    static final String CONFIG_ASSET = "stitch_config.json";

    private static String sStitchUrl;
    private static String sKyashuUrl;

    /**
     * Points StitchKit at another store-front server (its address ends with "/"); null goes back
     * to the asset's. Read when StitchKit is initialised.
     */
    public static void setStitchUrl(String stitchUrl) {
        sStitchUrl = stitchUrl;
    }

    /**
     * Points StitchKit at another image server (its address ends with "?"); null goes back to the
     * asset's. Read when StitchKit is initialised.
     */
    public static void setKyashuUrl(String kyashuUrl) {
        sKyashuUrl = kyashuUrl;
    }

    public static StitchConfig getConfig(Context context) {
        StitchConfig config;
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_ASSET), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, StitchConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("StitchKit needs the asset " + CONFIG_ASSET, e);
        }
        Endpoints endpoints = config.getEndpoints().copy(
                sKyashuUrl != null ? sKyashuUrl : config.getEndpoints().getKyashu(),
                sStitchUrl != null ? sStitchUrl : config.getEndpoints().getStitch());
        return config.copy(endpoints, config.getAuth(), config.getAppId());
    }
}
