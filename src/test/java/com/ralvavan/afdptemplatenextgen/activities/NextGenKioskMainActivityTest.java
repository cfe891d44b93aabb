/*
 * Exercises the home activity, reached the way a launch reaches it. setUp points ConnectionGlobals
 * at a kiosk server started once for the class, builds the splash, polls until the splash starts
 * an activity, and builds the home from that intent. It keeps the controller so a test can
 * recreate the home. Tests then act through the drawer menu (select), the toolbar menu and the
 * fragment in home_content (content), idling the main looper after actions so fragment
 * transactions finish before assertions. The private await runs the main looper until a condition
 * holds or 10 seconds pass, which is how server replies are waited for.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.drawer.fragment.RedeemFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The home reached from the launcher: its drawer, toolbar, share action and drawer destinations,
 * against the kiosk-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NextGenKioskMainActivityTest {

    private static KioskServer sServer;

    /**
     * Kept so titleSurvivesRecreation can recreate the activity and fetch the new instance from
     * it.
     */
    private ActivityController<NextGenKioskMainActivity> _controller;

    private NextGenKioskMainActivity _home;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = KioskServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Starts the app from its launcher and opens the home with the intent the splash sends.
     */
    @Before
    public void setUp() throws Exception {
        // Set before the splash is built, so that the splash's requests go to this class's server.
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        final NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        // One-element array, so the anonymous Callable can hand back the intent it polled.
        final Intent[] home = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = shadowOf(splash).getNextStartedActivity();
                return home[0] != null;
            }
        });
        // Building the home from the splash's intent gives it the same extras it gets in the app.
        _controller = Robolectric.buildActivity(NextGenKioskMainActivity.class, home[0]).setup();
        _home = _controller.get();
    }

    @After
    public void tearDown() {
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void homeShowsTheVisibleDrawerItemsAndTheTintedToolbar() {
        // Collects the titles of all drawer items in menu order; this configuration must show
        // exactly these five.
        Menu drawer = ((NavigationView) _home.findViewById(R.id.home_navigation_view)).getMenu();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            labels.add(drawer.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Store", "Library", "Settings", "Website", "Redeem"), labels);

        assertTrue(content() instanceof NextGenStitchKioskFragment);
        Toolbar toolbar = _home.findViewById(R.id.storekit_detail_toolbar);
        assertEquals("Store", toolbarTitle(_home));
        // The toolbar title text and the drawer-arrow icon must both use the theme's primary
        // opposite colour.
        int opposite = _home.getKioskTheme().getPrimaryOppositeColor();
        assertEquals(opposite, titleView(toolbar).getCurrentTextColor());
        assertEquals(opposite, ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getColor());
    }

    @Test
    public void backFromLibraryReturnsToTheFirstItem() {
        // select passes the position as the item id, so id 1 is the library entry.
        select(1);
        assertTrue(content() instanceof LibraryFragment);
        assertEquals("Library", toolbarTitle(_home));

        // Back from a non-first entry switches back to the store instead of finishing the
        // activity; idling lets the fragment swap complete.
        _home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof NextGenStitchKioskFragment);
        assertEquals("Store", toolbarTitle(_home));
        assertFalse(_home.isFinishing());
    }

    @Test
    public void titleSurvivesRecreation() {
        select(4);
        // recreate replaces the instance through the same controller, and the new instance is read
        // from the controller. Its title must still be Redeem.
        _controller.recreate();
        NextGenKioskMainActivity recreated = _controller.get();

        assertEquals("Redeem", toolbarTitle(recreated));
    }

    @Test
    public void shareItemSendsTheStoreAddressOfTheApp() {
        Menu menu = ((Toolbar) _home.findViewById(R.id.storekit_detail_toolbar)).getMenu();
        // Item id 10 of the toolbar menu is the share action.
        assertEquals(_home.getString(R.string.action_share), menu.findItem(10).getTitle().toString());

        // Triggering it starts a chooser that wraps an ACTION_SEND intent, whose text extra must
        // be the Play Store address for the app's package.
        menu.performIdentifierAction(10, 0);
        Intent chooser = shadowOf(_home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The address that the stand-in's data file gives for Google Play.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvavan.afdptemplatenextgen",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsOpensItsActivityWithTheLabelAsTitle_andWebsiteLoadsItsPage() {
        Fragment store = content();
        select(2);
        // The settings entry starts a separate activity rather than replacing the content
        // fragment.
        Intent settings = shadowOf(_home).getNextStartedActivity();
        assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings action leaves the current screen in place.
        assertEquals(store, content());
        // Built from the intent the home started, so its title comes from what the home passed.
        NextGenKioskMainActivity.NextGenSettingsActivity settingsActivity =
                Robolectric.buildActivity(NextGenKioskMainActivity.NextGenSettingsActivity.class, settings).setup().get();
        assertEquals("Settings", settingsActivity.getTitle().toString());

        // Entry 3 is the website: the content fragment's view is a WebView, and its last loaded
        // URL must be the home_website_url resource.
        select(3);
        WebView webView = (WebView) content().getView();
        assertEquals(_home.getString(R.string.home_website_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void redeemGrantsTheVoucherIssue_andShowsTheServerErrors() throws Exception {
        select(4);
        assertTrue(content() instanceof RedeemFragment);

        // Each code draws one answer from the server. The valid voucher succeeds and adds
        // issue-201 to the user's acquired issues. A blank code, an unknown code and an already
        // used code each show their own error string.
        assertEquals(_home.getString(R.string.home_redeem_success), redeem("WELCOME-2024"));
        assertTrue(ConnectionManager.getInstance(_home).getUserData().getAcquiredIssueIds().contains("issue-201"));

        assertEquals(_home.getString(R.string.connection_error_voucher_malformed), redeem(" "));
        assertEquals(_home.getString(R.string.connection_error_voucher_bad), redeem("NO-SUCH-CODE"));
        assertEquals(_home.getString(R.string.connection_error_voucher_used), redeem("ALREADY-USED"));
    }

    /**
     * Types the code, taps the button and waits for the answer shown under the form.
     */
    private String redeem(String code) throws Exception {
        // Reads the form from the current content fragment, so select(4) must have shown the
        // redeem screen first.
        View form = content().getView();
        ((EditText) form.findViewById(R.id.redeem_code_editText)).setText(code);
        final View button = form.findViewById(R.id.redeem_button);
        // After the click, this polls until the button is enabled, taken as the end of the
        // request, and then reads the result text.
        button.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        return ((TextView) form.findViewById(R.id.redeem_result_textView)).getText().toString();
    }

    /**
     * Taps the drawer entry at this position.
     */
    private void select(int position) {
        ((NavigationView) _home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(position, 0);
        // Idles the main looper so the fragment transaction queued by the menu action runs before
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment content() {
        return _home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static String toolbarTitle(NextGenKioskMainActivity home) {
        return ((Toolbar) home.findViewById(R.id.storekit_detail_toolbar)).getTitle().toString();
    }

    /**
     * Finds the child TextView whose text equals the toolbar title; returns null when no child
     * matches.
     */
    private static TextView titleView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().equals(toolbar.getTitle())) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Runs the main looper (where the answers of the server are delivered) until the condition
     * holds, 10 s at most.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns without idling.
        // Otherwise each round runs the looper and then sleeps 10 ms, which gives the network
        // threads time to progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test once 10 s have passed since the call began.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
