package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

/**
 * Entry point of the push notifications; made once at application start.
 */
public class PushController {

    private static PushController sInstance;

    private PushController() {
    }

    public static synchronized PushController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushController();
        }
        return sInstance;
    }
}
