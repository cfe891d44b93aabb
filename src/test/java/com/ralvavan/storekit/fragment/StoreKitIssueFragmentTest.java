/*
 * Drives NextGenDetailActivity for one issue the way a store cell opens it. The intent comes from
 * StoreKit's intent factory and gets the item id and class as extras. The test then polls until
 * the issue title text is filled. Each test begins with StandInPlayStore.reset and KioskApp.start
 * against the class's KioskServer. The tests buy, restore and subscribe through the fragment's
 * buttons and an offers AlertDialog, choosing the payment outcome with setPays before acting.
 * Results are checked through the state button text, toasts, the ids held in ConnectionManager's
 * user data, or the rights asked afresh from the server through serverRights.
 */
package com.ralvavan.storekit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInPlayStore;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.testutils.KioskApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.kiosk.KioskServer;

/**
 * The detail of an issue as a store cell opens it (NextGenDetailActivity with the intent of
 * StoreKit's intent factory), against the kiosk-server and Play-billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreKitIssueFragmentTest {

    /**
     * Created once before the first test and stopped after the last; every test's app points at
     * its URL.
     */
    private static KioskServer sServer;

    /**
     * Set by open, so each test must call open before any helper that looks up views.
     */
    private NextGenDetailActivity _detail;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = KioskServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Resetting before the app starts keeps purchases or a payment setting left by an earlier
        // test out of this one.
        StandInPlayStore.reset();
        KioskApp.start(sServer.getUrl());
    }

    @After
    public void tearDown() {
        // The URL is a static global, so it is cleared here to keep it from reaching other test
        // classes.
        ConnectionGlobals.setServerUrl(null);
        StandInPlayStore.reset();
    }

    /**
     * Opens the issue's detail as a tapped store cell does and waits for it to show.
     */
    private void open(String issueId) throws Exception {
        // The intent comes from StoreKit's factory, as a tapped cell's does, and only the item id
        // and the item class are added to it.
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("EXTRA_ITEM_ID", issueId);
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        _detail = Robolectric.buildActivity(NextGenDetailActivity.class, intent).setup().get();
        // The title text stays empty until the issue has been fetched, so a non-empty title marks
        // the detail as loaded.
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.sk_issue_titletext).length() > 0;
            }
        });
    }

    @Test
    public void detailShowsTheIssue_andACancelledPaymentGrantsNothing() throws Exception {
        open("issue-103");
        assertTrue(_detail.getSupportFragmentManager().findFragmentById(R.id.detail_content) instanceof StoreKitIssueFragment);
        assertEquals("News #103", text(R.id.sk_issue_titletext));
        assertEquals("Daily News", text(R.id.sk_issue_label));
        // While the issue is not acquired, the state button shows its price.
        assertEquals("2,99 €", text(R.id.sk_issue_state_button));

        // The stand-in's payment sheet is cancelled.
        tapAndWaitForTheButton(R.id.sk_issue_state_button);
        // After the cancelled sheet the button still shows the price, and a fresh question to the
        // server confirms that no right was granted.
        assertEquals("2,99 €", text(R.id.sk_issue_state_button));
        assertFalse(serverRights().contains("issue-103"));
    }

    @Test
    public void paidPurchaseRefreshesTheRightsAndTheState() throws Exception {
        open("issue-103");
        // The click starts the purchase, so the payment outcome is chosen before it.
        StandInPlayStore.setPays(true);
        view(R.id.sk_issue_state_button).performClick();
        // The button switches to the download label once the purchase is recorded; the check after
        // it reads local user data without asking the server.
        awaitState(_detail.getString(R.string.download));
        assertTrue(ConnectionManager.getInstance(_detail).getUserData().getAcquiredIssueIds().contains("issue-103"));
    }

    @Test
    public void restoreWithNothingBoughtSaysSo() throws Exception {
        open("issue-103");
        tapAndWaitForTheButton(R.id.sk_issue_restore_button);
        // With no owned purchases, restore ends with the restore_nothing toast.
        assertEquals(_detail.getString(R.string.restore_nothing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreGrantsTheOwnedPurchases_andTellsOfAReceiptUsedElsewhere() throws Exception {
        open("issue-103");
        // Two owned purchases are set up; the second is one the server refuses as a receipt
        // already used, as the toast asserted below shows.
        StandInPlayStore.ownPurchase("com.ralvavan.nextgenkiosk.issue.103", BillingClient.SkuType.INAPP, "gp-bought-before");
        StandInPlayStore.ownPurchase("com.ralvavan.nextgenkiosk.issue.301", BillingClient.SkuType.INAPP, "gp-used-on-another-device");

        tapAndWaitForTheButton(R.id.sk_issue_restore_button);
        assertEquals(_detail.getString(R.string.connection_error_receipt_used), ShadowToast.getTextOfLatestToast());
        // The fragment hears of the restoration and shows the issue acquired.
        awaitState(_detail.getString(R.string.download));
        // Only the accepted purchase is granted: issue-301 stays out of the rights the server
        // reports.
        assertFalse(serverRights().contains("issue-301"));
    }

    @Test
    public void subscribingToTheTitleGivesItsIssues() throws Exception {
        open("issue-103");
        // The subscribe button becomes visible asynchronously, so the test waits for it before
        // clicking.
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(R.id.sk_issue_subscribe_button).getVisibility() == View.VISIBLE;
            }
        });
        view(R.id.sk_issue_subscribe_button).performClick();
        final AlertDialog[] offers = new AlertDialog[1];
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog returns null until the offers dialog is shown; the one-element
                // array lets the anonymous class hand the dialog back.
                offers[0] = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return offers[0] != null;
            }
        });
        ListView list = offers[0].getListView();
        // The offers are listed with the monthly one at index 0 and the yearly one at index 1.
        assertEquals("1 month – 4,99 €", list.getAdapter().getItem(0));
        assertEquals("1 year – 49,99 €", list.getAdapter().getItem(1));

        StandInPlayStore.setPays(true);
        // Item 0, the monthly offer, is bought with payment allowed.
        shadowOf(list).performItemClick(0);
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the issue shows as acquired through the title's
                // subscription, and the subscribe button is hidden.
                return text(R.id.sk_issue_state_button).equals(_detail.getString(R.string.download))
                        && view(R.id.sk_issue_subscribe_button).getVisibility() == View.GONE;
            }
        });
        assertTrue(ConnectionManager.getInstance(_detail).getUserData().getAcquiredTitleIds().contains("title-news"));
    }

    @Test
    public void shareItemSendsTheIssueNameAndTheStoreAddressOfTheApp() throws Exception {
        open("issue-103");
        Toolbar toolbar = _detail.findViewById(R.id.storekit_detail_toolbar);
        // Triggers the toolbar menu item with id 10; the activity it starts is awaited below.
        toolbar.getMenu().performIdentifierAction(10, 0);
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity does not consume the intent, so getNextStartedActivity
                // below still returns the chooser.
                return shadowOf(_detail).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(_detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the issue name, a line break, then the store listing address for the
        // app's package.
        assertEquals("News #103\nhttps://play.google.com/store/apps/details?id=com.ralvavan.afdptemplatenextgen",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private View view(int id) {
        return _detail.findViewById(id);
    }

    private String text(int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    private void awaitState(final String state) throws Exception {
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.sk_issue_state_button).equals(state);
            }
        });
    }

    /**
     * Taps the button, which stays disabled until the action is over.
     */
    private void tapAndWaitForTheButton(int id) throws Exception {
        final Button button = (Button) view(id);
        button.performClick();
        // Checking right after the click shows the button is disabled while the action runs; its
        // re-enabling is then taken as the end of the action.
        assertFalse(button.isEnabled());
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }

    /**
     * The issues the server gives this device, asked again.
     */
    private java.util.Set<String> serverRights() throws Exception {
        // The flag is shared between the callback and the polling; only a successful update sets
        // it to true, so a failed update leaves the wait running.
        final AtomicBoolean updated = new AtomicBoolean();
        ConnectionHelper.getInstance(_detail).updateUserRights(new UpdateUserRightsListener() {
            @Override
            public void onUserRightsUpdated(boolean success) {
                updated.set(success);
            }
        });
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updated.get();
            }
        });
        // Read after the refresh, so the set reflects the server's answer rather than state kept
        // earlier on the device.
        return ConnectionManager.getInstance(_detail).getUserData().getAcquiredIssueIds();
    }

    /**
     * Runs the main looper (where the answers of the servers are delivered) until the condition
     * holds, 10 s at most.
     */
}
