/*
 * Checks that, with the mcc002 resources, the splash holds back the home until the user logs in. A
 * kiosk server is started once for the class, and its URL is put into ConnectionGlobals before the
 * splash is built. The URL is cleared after each test so later tests start unconfigured. The test
 * waits for the account form to show and checks that nothing was started yet. It then fills in and
 * submits the form and waits for the home intent.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import static com.ralvavan.testutils.KioskApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.testutils.KioskApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * A kiosk that makes its users log in (MCC 002's resources): the splash asks for the log-in
 * before it opens the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc002")
public class LoginGateTest {

    /**
     * Shared by every test of the class: started before the first test and stopped after the last.
     */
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
        // ConnectionGlobals is global, so the address is reset here to keep later tests from
        // reaching this class's server, which stops once the class is done.
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void theHomeOpensOnceTheUserHasLoggedIn() throws Exception {
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        final NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        final View account = splash.findViewById(R.id.splashscreen_account);
        // Server answers come in asynchronously, so this polls, running queued main-looper work,
        // until the log-in form is shown.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.getVisibility() == View.VISIBLE;
            }
        });
        // While the form waits, the splash must not have started any activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((EditText) account.findViewById(R.id.account_mail_editText)).setText("reader@example.com");
        ((EditText) account.findViewById(R.id.account_password_editText)).setText("reader-secret");
        account.findViewById(R.id.account_login_button).performClick();
        // Waits for the intent of the activity that the splash starts once the log-in is accepted.
        Intent home = KioskApp.awaitStartedActivity(splash);
        assertEquals(NextGenKioskMainActivity.class.getName(), home.getComponent().getClassName());
    }
}
