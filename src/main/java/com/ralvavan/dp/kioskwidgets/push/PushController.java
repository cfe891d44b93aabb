package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvavan.utils.firebase.FirebaseUtils;

/**
 * Entry point of the push notifications; made once at application start. Hands the push messages
 * the push service broadcasts in the app (FirebaseUtils.PUSH_INTENT_RECEIVED) to the PushReceiver.
 */
public class PushController {

    private static PushController sInstance;

    private PushController(Context context) {
        // The receiver is registered once and never unregistered here, so it lives as long as the
        // process.
        LocalBroadcastManager.getInstance(context).registerReceiver(new PushReceiver(), new IntentFilter(FirebaseUtils.PUSH_INTENT_RECEIVED));
    }

    public static synchronized PushController getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, as the singleton outlives
            // any activity that first asks for it.
            sInstance = new PushController(context.getApplicationContext());
        }
        return sInstance;
    }
}
