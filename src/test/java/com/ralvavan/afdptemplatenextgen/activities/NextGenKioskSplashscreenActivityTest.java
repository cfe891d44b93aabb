/*
 * Launch tests of the splash screen against a kiosk server started once for the class. The server
 * URL is set in ConnectionGlobals per test and cleared after each one. They cover three cases: a
 * reachable server leading to the home; a refused connection and a silent socket, each ending in
 * an error message with a retry control; and, under mcc001, an interstitial shown before the home.
 * Server answers arrive on the main looper, so awaitStartedActivity and await poll it with idle
 * until a condition holds or 10 seconds pass.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.storekit.StoreKit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.kiosk.KioskServer;

/**
 * The app's start from its launcher: the splash connects to the kiosk server (the stand-in), may
 * show an interstitial ad, then opens the home.
 */
@RunWith(RobolectricTestRunner.class)
public class NextGenKioskSplashscreenActivityTest {

    private static KioskServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = KioskServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void tearDown() {
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void launchWithTheServerUpOpensTheHome() throws Exception {
        ConnectionGlobals.setServerUrl(sServer.getUrl());

        NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();

        // Once the splash is set up, StoreKit's instance must be the very NextGen singleton.
        assertSame(NextGen.getInstance(), StoreKit.getInstance());
        Intent home = awaitStartedActivity(splash);
        assertEquals(NextGenKioskMainActivity.class.getName(), home.getComponent().getClassName());
        // After starting the home, the splash finishes itself.
        assertTrue(splash.isFinishing());
        // The home opens on what the splash set up (theme, kit services).
        assertNotNull(Robolectric.buildActivity(NextGenKioskMainActivity.class, home).setup().get().getSupportActionBar());
    }

    @Test
    public void launchWithTheServerDownShowsTheErrorAndStopsWaiting() throws Exception {
        // Nothing listens: the connection fails and the splash says so.
        KioskServer stopped = KioskServer.start();
        // Starting and then stopping a server yields a URL on a port where nothing listens, so the
        // connection is refused.
        stopped.stop();
        ConnectionGlobals.setServerUrl(stopped.getUrl());
        final NextGenKioskSplashscreenActivity refused = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        // Waits for the retry control to appear; the message is checked after that.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused.findViewById(R.id.splashscreen_retry).getVisibility() == View.VISIBLE;
            }
        });
        TextView message = refused.findViewById(R.id.splashscreen_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(refused.getString(R.string.connection_error_server_unreachable), message.getText().toString());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // A server that takes the connection but never answers: the network error comes after the
        // splash's time-out.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Port 0 makes the system pick a free port. The socket is never accepted from or
            // answered, so the request can only end by the time-out.
            ConnectionGlobals.setServerUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            NextGenKioskSplashscreenActivity waiting = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
            // Advances the looper clock by the splash's network time-out, read from resources, so
            // the time-out fires without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(refused.getResources().getInteger(R.integer.splashscreen_network_timeout_ms), TimeUnit.MILLISECONDS);
            message = waiting.findViewById(R.id.splashscreen_message);
            assertEquals(waiting.getString(R.string.splashscreen_error_network), message.getText().toString());
            assertEquals(View.VISIBLE, waiting.findViewById(R.id.splashscreen_retry).getVisibility());
            assertNull(shadowOf(waiting).getNextStartedActivity());
        }
    }

    /**
     * mcc001 turns the ads on; the phone placement is one the ad stand-in knows, the tablet one is
     * not.
     */
    @Test
    @Config(qualifiers = "mcc001")
    public void interstitialLoadsAndClosesBeforeTheHome_andAFailingAdGoesHome() throws Exception {
        ConnectionGlobals.setServerUrl(sServer.getUrl());

        final NextGenKioskSplashscreenActivity phone = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ad counts as shown once the interstitial view is attached and its first
                // child is a TextView.
                return phone.mInterstitialView.getParent() != null && phone.mInterstitialView.getChildCount() > 0
                        && phone.mInterstitialView.getChildAt(0) instanceof TextView;
            }
        });
        assertEquals("The kiosk: every issue, everywhere", ((TextView) phone.mInterstitialView.getChildAt(0)).getText().toString());
        assertNull(shadowOf(phone).getNextStartedActivity());
        // Nothing is started while the ad shows. After 3 seconds of looper time, the ad must be
        // detached and the home started.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(phone.mInterstitialView.getParent());
        assertEquals(NextGenKioskMainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        // A leading + adds large to the current mcc001 qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+large");
        NextGenKioskSplashscreenActivity tablet = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        assertEquals(NextGenKioskMainActivity.class.getName(), awaitStartedActivity(tablet).getComponent().getClassName());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is returned
     * only once across calls.
     */
    private static Intent awaitStartedActivity(final NextGenKioskSplashscreenActivity splash) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(splash).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Runs the main looper (where the answers of the server are delivered) until the condition
     * holds, 10 s at most.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Same polling as in the other activity tests: check first, then idle the main looper and
        // sleep 10 ms, failing after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
