package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.dp.connection.ConnectionGlobals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The app as the library tests run it: started from its launcher as a user of the kiosk-server
 * stand-in, up to the home, then the Library entry of the drawer.
 */
final class LibraryApp {

    private LibraryApp() {
    }

    /**
     * Starts the app as the user of this device id and opens its home.
     */
    static NextGenKioskMainActivity home(KioskServer server, String uid) throws Exception {
        // The device id is stored before the splash is built, so the app started below runs as
        // this user. commit() rather than apply() means the value is written when the call
        // returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("kiosk_device_info", Context.MODE_PRIVATE).edit()
                .putString("open_udid", uid).commit();
        // The server is set before any activity exists, so no request can go elsewhere.
        ConnectionGlobals.setServerUrl(server.getUrl());
        final NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        // A one-element array lets the anonymous Callable hand back the intent it finds.
        final Intent[] home = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = shadowOf(splash).getNextStartedActivity();
                return home[0] != null;
            }
        });
        // The home is built with the very intent the splash started, not a fresh one.
        return Robolectric.buildActivity(NextGenKioskMainActivity.class, home[0]).setup().get();
    }

    /**
     * Taps Library in the drawer; gives the library list.
     */
    static LibraryListView library(NextGenKioskMainActivity home) {
        ((NavigationView) home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(1, 0);
        // Runs what the tap posted, so the list view exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (LibraryListView) home.findViewById(R.id.library_list_view);
    }

    /**
     * Runs the main looper (where the answers of the server are delivered) until the condition
     * holds, 10 s at most.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is tried before any idling, so one that already holds returns at once.
            // A hung server fails the test rather than looping forever.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the server's answers time to arrive on other threads before the next
            // idle.
            Thread.sleep(10);
        }
    }
}
