package com.ralvavan.testutils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Starts the app from its launcher against a kiosk server, as a user does.
 */
public class KioskApp {

    /**
     * Starts the splash and waits until it has connected and opens its next screen.
     *
     * @return the intent of the home
     */
    public static Intent start(String serverUrl) throws Exception {
        // Set before setup(), which takes the splash through its lifecycle and so starts it at
        // once.
        ConnectionGlobals.setServerUrl(serverUrl);
        return awaitStartedActivity(Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get());
    }

    public static Intent awaitStartedActivity(final Activity activity) throws Exception {
        // A one-element array, so the anonymous Callable can hand its result back.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Runs the main looper (where the answers of the server are delivered) until the condition
     * holds, 10 s at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked only while the condition is false, so a condition already true never times
            // out.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Leaves time for background threads to answer between looper passes.
            Thread.sleep(10);
        }
    }
}
