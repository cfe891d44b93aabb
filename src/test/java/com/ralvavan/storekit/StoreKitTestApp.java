package com.ralvavan.storekit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The app as the store tests run it: started from its launcher against the kiosk-server stand-in.
 */
public final class StoreKitTestApp {

    private StoreKitTestApp() {
    }

    /**
     * Runs the splash, which connects and sets the kit up; gives the intent of the home it opens.
     */
    public static Intent start(KioskServer server) throws Exception {
        ConnectionGlobals.setServerUrl(server.getUrl());
        final NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        final Intent[] home = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = shadowOf(splash).getNextStartedActivity();
                return home[0] != null;
            }
        });
        return home[0];
    }

    /**
     * Runs the main looper (where the answers of the servers are delivered) until the condition
     * holds, 10 s at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
