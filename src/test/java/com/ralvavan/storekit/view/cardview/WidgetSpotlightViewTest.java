/*
 * Tests WidgetSpotlightView inside NextGenKioskMainActivity, which is built from the intent that
 * KioskApp.start returns for the class's KioskServer. showCard builds a card map shaped like a
 * store front's widget, inflates the spotlight layout into R.id.home_content and binds the card
 * through StitchWidget.create. It then waits until either an issue title or the no-content view
 * shows. One test covers an issue card: its texts, the detail intent its cover opens, and buying
 * an offer with StandInPlayStore set to pay. Another covers category cards: a known category shows
 * its newest issue, an unknown one shows no content with the progress bar hidden.
 */
package com.ralvavan.storekit.view.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.StandInPlayStore;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.model.info.StitchWidgetInfo;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.testutils.KioskApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The spotlight card of a store front in the home, against the kiosk-server and Play-billing
 * stand-ins: the issue it shows, the detail it opens, the subscription it sells.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetSpotlightViewTest {

    /**
     * Started once for the class and stopped after its last test.
     */
    private static KioskServer sServer;

    private NextGenKioskMainActivity _home;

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
        StandInPlayStore.reset();
        // The billing store is reset before the home starts, so no earlier purchase state reaches
        // it.
        _home = Robolectric.buildActivity(NextGenKioskMainActivity.class, KioskApp.start(sServer.getUrl())).setup().get();
    }

    @After
    public void tearDown() {
        // The URL is a static global, so it is cleared here, along with the billing store.
        ConnectionGlobals.setServerUrl(null);
        StandInPlayStore.reset();
    }

    /**
     * The card as the store front's server gives it, shown in the home.
     */
    private WidgetSpotlightView showCard(String type, String reference) throws Exception {
        // The map holds the fields of a widget as the server sends it; type and reference choose
        // what the card loads.
        Map<String, Object> card = new HashMap<>();
        card.put("id", "w-spotlight");
        card.put("type", type);
        card.put("render", "Card");
        card.put("reference", reference);
        card.put("label", "Our pick");
        FrameLayout content = _home.findViewById(R.id.home_content);
        // Inflated with the content as parent but not attached, so its layout params come from the
        // container; it is added on the next line.
        final WidgetSpotlightView view = (WidgetSpotlightView) LayoutInflater.from(_home).inflate(R.layout.sk_widget_spotlight, content, false);
        content.addView(view);
        view.updateWidget((StitchWidgetCardInterface) StitchWidget.create(new StitchWidgetInfo(_home, card), 0));
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait, so the same helper serves both a found reference
                // and an unknown one.
                return text(view, R.id.sk_issue_titletext).length() > 0 || view.findViewById(R.id.no_content_view).getVisibility() == View.VISIBLE;
            }
        });
        return view;
    }

    @Test
    public void issueCardShowsItsIssue_opensItsDetail_andSellsItsTitle() throws Exception {
        final WidgetSpotlightView view = showCard("ISSUE", "issue-101");
        assertEquals("News #101", text(view, R.id.sk_issue_titletext));
        assertEquals("Our pick", text(view, R.id.sk_issue_label));
        // An issue not yet acquired shows its price on the state button.
        assertEquals("2,99 €", text(view, R.id.sk_issue_state_button));

        view.findViewById(R.id.sk_issue_cover).performClick();
        // The cover click starts the activity synchronously, so the intent is there without
        // waiting.
        Intent detail = shadowOf(_home).getNextStartedActivity();
        assertEquals(NextGenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("issue-101", detail.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Issue.class, detail.getSerializableExtra("EXTRA_ITEM_CLASS"));

        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.sk_issue_subscribe_button).getVisibility() == View.VISIBLE;
            }
        });
        view.findViewById(R.id.sk_issue_subscribe_button).performClick();
        final AlertDialog[] offers = new AlertDialog[1];
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                offers[0] = (AlertDialog) ShadowDialog.getLatestDialog();
                return offers[0] != null;
            }
        });
        // Payment is allowed before the offer is picked, since picking starts the purchase.
        StandInPlayStore.setPays(true);
        // Item 1 is the second offer in the dialog's list.
        shadowOf(offers[0].getListView()).performItemClick(1);
        KioskApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once the title's id appears in the local user data.
                return ConnectionManager.getInstance(_home).getUserData().getAcquiredTitleIds().contains("title-news");
            }
        });
    }

    @Test
    public void categoryCardShowsTheNewestIssueOfTheCategory_andAnUnknownOneShowsNoContent() throws Exception {
        WidgetSpotlightView view = showCard("CATEGORY", "cat-sport");
        // For a category, the card shows the newest issue of that category.
        assertEquals("Sport #2", text(view, R.id.sk_issue_titletext));

        // A second card is added to the same content, and the variable now points to it.
        view = showCard("CATEGORY", "cat-none");
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_content_view).getVisibility());
        // Once no content is shown, the progress bar is hidden rather than left spinning.
        assertEquals(View.GONE, view.findViewById(R.id.sk_progressBar).getVisibility());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
