package com.ralvavan.afdptemplatenextgen.store;

import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.await;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.content;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.find;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.settle;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stitch.domain.service.image.KyashuGlobals;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.view.cellview.IssueCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.time.Duration;

import stubs.images.ImageServer;
import stubs.kiosk.KioskServer;

/**
 * The pictures of the store front (home, Store): its banner and the cells of its list of issues
 * ask the image-server stand-in for their image at their own laid-out size and show it. Native
 * graphics mode, as the start command, so the images are decoded and drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreFrontPicturesTest {

    @Test
    public void bannerAndIssueCellsAskTheImageServerAtTheirSize_andTheBannerShowsItsImage() throws Exception {
        // Both servers start before their URLs go into the globals. The finally block clears the
        // URLs and stops the servers even when an assertion fails, so later tests never reach a
        // stopped server.
        KioskServer server = KioskServer.start();
        ImageServer images = ImageServer.start();
        ConnectionGlobals.setServerUrl(server.getUrl());
        KyashuGlobals.setServerUrl(images.getUrl());
        try {
            NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(startHome());
            // Waits for the stitch and for the cover's request to reach the image server. Without
            // this wait, the request log could still lack entries when the assertions below read
            // it.
            await(() -> store.getStitch() != null && images.requests().toString().contains("ids=cover-issue-103"));
            RecyclerView list = (RecyclerView) store.getView();
            // The banner is the first child of the list's first row.
            CacheSimpleDraweeView banner = (CacheSimpleDraweeView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
            CacheSimpleDraweeView cover = find(list, IssueCellView.class).findViewById(com.ralvavan.kiosk.R.id.item_cell_view_asyncimage);

            // the banner's main image is asked taller for its parallax (x1.6), the cover at its size
            assertTrue(images.requests().contains("&error=404&keepaspect=1&uselength=0&ratio_filter=0&width=" + banner.getWidth()
                    + "&height=" + Math.round(banner.getHeight() * 1.6f)
                    + "&format=jpg&color=FFFFFF&upscale=1&stickyRatio=desc&operation=fill&ids=banner-news&version=0"));
            // The height is the rounded banner height times 1.6, e.g. a 300 px banner asks for
            // height=480. The cover asks for exactly its laid-out width and height.
            assertTrue(images.requests().contains("&error=404&keepaspect=1&uselength=0&ratio_filter=0&width=" + cover.getWidth()
                    + "&height=" + cover.getHeight()
                    + "&format=jpg&color=ffffff&upscale=1&stickyRatio=desc&operation=fill&ids=cover-issue-103&version=0"));

            // Drawing before the hierarchy has its image would read the placeholder, not the
            // image.
            await(() -> ((GenericDraweeHierarchy) banner.getHierarchy()).hasImage());
            // the first frame starts the drawee's fade-in, a later one shows the image in full
            Bitmap frame = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
            banner.draw(new Canvas(frame));
            // Advances the main looper's clock by 1 s so the fade started by the first draw has
            // finished before the second draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            banner.draw(new Canvas(frame));
            // the stand-in's colour of the id, give or take the jpeg's rounding
            int expected = Color.HSBtoRGB(("banner-news".hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
            int shown = frame.getPixel(banner.getWidth() / 2, banner.getHeight() / 2);
            // Shifts 0, 8 and 16 compare blue, green and red, each within 8 of the expected value;
            // alpha is left out.
            for (int shift = 0; shift <= 16; shift += 8) {
                assertEquals(expected >> shift & 0xff, shown >> shift & 0xff, 8);
            }
            settle();
        } finally {
            // The URLs are cleared before the servers stop, so nothing is left pointing at a
            // closed port.
            KyashuGlobals.setServerUrl(null);
            ConnectionGlobals.setServerUrl(null);
            images.stop();
            server.stop();
        }
    }
}
