package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.utils.Internet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners when the device goes online or offline. It receives the connectivity
 * broadcast through the manifest, so listeners register without a Context.
 */
public class ConnectivityListener extends BroadcastReceiver {

    public interface OnConnectivityChangedListener {
        void onConnectivityChanged(boolean isAvailable);
    }

    private static final List<OnConnectivityChangedListener> sListeners = new CopyOnWriteArrayList<>();

    public static void addOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        // A listener already in the list is not added a second time.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read fresh on each broadcast, so listeners may be told the same state twice
        // in a row.
        boolean isAvailable = Internet.checkInternetConnection(context);
        // Called on the thread that runs onReceive, which is the main thread.
        for (OnConnectivityChangedListener listener : sListeners) {
            listener.onConnectivityChanged(isAvailable);
        }
    }
}
