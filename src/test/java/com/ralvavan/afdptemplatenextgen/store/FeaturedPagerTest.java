/*
 * Checks the featured pager widget of the home's store list against a local kiosk server and image
 * server, using the helpers of NextGenStitchKioskFragmentTest. The test points both global URLs at
 * the servers, opens the home and registers a tracking service with the ServiceLocator that
 * records each event's reference. It then checks the pager at adapter position 8, the size and
 * image request of each page, and the detail intent and label tracked on a tap. The finally block
 * resets both URLs and stops both servers even when an assertion fails.
 */
package com.ralvavan.afdptemplatenextgen.store;

import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.await;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.content;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.find;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.settle;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stitch.domain.service.image.KyashuGlobals;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.view.widget.StoreKitPagerWidgetView;
import com.ralvavan.utils.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubs.images.ImageServer;
import stubs.kiosk.KioskServer;

/**
 * The pager of featured items of the store front (home, Store): a page per enabled item, by index,
 * with its picture from the image-server stand-in; a tap opens the linked item and tracks its label.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturedPagerTest {

    @Test
    public void pagesShowTheEnabledItemsPictures_aTapOpensTheLinkedIssueAndTracksItsLabel() throws Exception {
        KioskServer server = KioskServer.start();
        ImageServer images = ImageServer.start();
        ConnectionGlobals.setServerUrl(server.getUrl());
        KyashuGlobals.setServerUrl(images.getUrl());
        try {
            NextGenKioskMainActivity home = startHome();
            final List<String> labels = new ArrayList<>();
            // Registered after the home starts and before the tap. The cast throws if any event
            // tracked meanwhile is not a StitchWidgetEvent.
            ServiceLocator.getInstance().register(ITracking.class, new ITracking() {
                @Override
                public void onTrackEvent(GlobalStitchEvent event) {
                    labels.add(((StitchWidgetEvent) event).getReference());
                }
            });
            final NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(home);
            // The store front arrives through the main looper, so await runs it until the stitch
            // is set.
            await(() -> store.getStitch() != null);
            final RecyclerView list = (RecyclerView) store.getView();
            // Scrolling makes the list bind position 8, which appears only after the looper has
            // run.
            list.scrollToPosition(8);
            await(() -> list.findViewHolderForAdapterPosition(8) != null);
            StoreKitPagerWidgetView widget = (StoreKitPagerWidgetView) list.findViewHolderForAdapterPosition(8).itemView;
            // The widget is 200 dp tall in pixels; for example, at density 2.0 this is 400 px.
            assertEquals(Math.round(200 * home.getResources().getDisplayMetrics().density), widget.getHeight());
            ViewPager pager = find(widget, ViewPager.class);
            // fi-3 is disabled; fi-1 (index 0) comes before fi-2 (index 1)
            assertEquals(2, pager.getAdapter().getCount());
            String[] ids = {"featured-101", "featured-sport"};
            for (int i = 0; i < ids.length; i++) {
                final CacheSimpleDraweeView page = (CacheSimpleDraweeView) pager.getChildAt(i);
                assertEquals(widget.getHeight(), page.getHeight());
                // The expected query is built from the page's measured size. For example, a 1080
                // by 200 page asks for width=1080&height=200 with the given id.
                String asked = "width=" + page.getWidth() + "&height=" + page.getHeight() + "&format=jpg&color=ffffff&upscale=1"
                        + "&stickyRatio=desc&operation=fill&ids=" + ids[i] + "&version=0";
                assertTrue(page.getRequestedUrl().endsWith(asked));
                // Waits until the image server has received that exact query and the drawee holds
                // an image, proving the picture arrived.
                await(() -> images.requests().toString().contains(asked) && ((GenericDraweeHierarchy) page.getHierarchy()).hasImage());
            }

            // The first page is featured-101, whose link opens issue-101.
            pager.getChildAt(0).performClick();
            Intent detail = shadowOf(home).getNextStartedActivity();
            assertEquals(NextGenDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("issue-101", detail.getStringExtra("EXTRA_ITEM_ID"));
            assertEquals(Issue.class, detail.getSerializableExtra("EXTRA_ITEM_CLASS"));
            // Tracking can be delivered after the click returns, so the label is awaited rather
            // than asserted at once.
            await(() -> labels.contains("Daily News_News #101"));
            // Lets any remaining looper work finish here, before the finally block stops the
            // servers.
            settle();
        } finally {
            KyashuGlobals.setServerUrl(null);
            ConnectionGlobals.setServerUrl(null);
            images.stop();
            server.stop();
        }
    }
}
