/*
 * Each test points KyashuGlobals at a server started once for the class, takes the service from
 * the ServiceLocator, and resets the url afterwards. The url tests go through getUrlProvider,
 * whose setters chain. They check how urls built for close sizes are reused, how versions and
 * removeImageUrl affect the urls kept, and which url is reported as cached. The last test fetches
 * a built url through the Fresco pipeline and checks what the server saw.
 */
package com.ralvavan.stitch.domain.service.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ralvavan.stitch.domain.model.service.CoverUrl;
import com.ralvavan.utils.ServiceLocator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.images.ImageServer;

/**
 * The image service the app registers at start, pointed at the image-server stand-in: the urls it
 * builds and caches, and the images Fresco loads through them. Fresco decodes into a bitmap it
 * reuses, which Robolectric honours in its native graphics mode only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageServiceTest {

    private static ImageServer sServer;

    private ImageServiceInterface _service;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ImageServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // The server url is set before the service is fetched, so the urls built in each test
        // start with it.
        KyashuGlobals.setServerUrl(sServer.getUrl());
        _service = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
    }

    @After
    public void tearDown() {
        KyashuGlobals.setServerUrl(null);
    }

    private String url(String id, int width, int height, int version) {
        // Builds the url for an id at a size and version, which most tests need.
        return _service.getUrlProvider().setId(id).setSize(new Point(width, height)).setVersion(version).getImageUrl();
    }

    @Test
    public void urlsAreBuiltOnTheImageServer_reusedForCloseSizes_andDroppedByANewerVersion() {
        // Every query parameter, in its order, is part of the expected url; the size and version
        // go into width, height and version.
        String url = url("abc", 300, 400, 0);
        assertEquals(sServer.getUrl() + "&error=404&keepaspect=1&uselength=0&ratio_filter=0&width=300&height=400"
                + "&format=jpg&color=ffffff&upscale=1&stickyRatio=desc&operation=fill&ids=abc&version=0", url);

        // within 4% of the area: the url already built; beyond: a url of its own
        assertEquals(url, url("abc", 310, 400, 0));
        // 300 x 400 is 120000 pixels and 310 x 400 is 124000, 3.3% more, so the first url is
        // reused. 320 x 400 is 128000, 6.7% more, so it gets a url of its own at version 2. After
        // that, 315 x 400 at version 1 is 126000, which is 5% from the first url but within 4% of
        // the newer one, so the newer url is returned.
        String newer = url("abc", 320, 400, 2);
        assertEquals(sServer.getUrl() + "&error=404&keepaspect=1&uselength=0&ratio_filter=0&width=320&height=400"
                + "&format=jpg&color=ffffff&upscale=1&stickyRatio=desc&operation=fill&ids=abc&version=2", newer);

        // the newer version dropped the urls of the older one; an older version drops nothing
        assertEquals(newer, url("abc", 315, 400, 1));
    }

    @Test
    public void cachedUrlIsTheNearestWidthUntilRemoved() {
        CoverUrl first = _service.getUrlProvider().setId("cover").setSize(new Point(200, 300)).getCoverUrl();
        // The first url built for an id has nothing cached to offer.
        assertNull(first.getCachedUrl());

        CoverUrl second = _service.getUrlProvider().setId("cover").setSize(new Point(600, 900)).getCoverUrl();
        // The larger size is given the url built for the nearest width as its cached url.
        assertEquals(first.getRequestedUrl(), second.getCachedUrl());

        // Both urls are removed, one by url and one by size and id, and after that no cached url
        // is left for the id.
        _service.removeImageUrl(first.getRequestedUrl());
        _service.removeImageUrl(new Point(600, 900), "cover");
        assertNull(_service.getUrlProvider().setId("cover").setSize(new Point(200, 300)).getCacheImageUrl());
    }

    @Test
    public void aUrlBuiltWithoutASizeLeavesTheSizedOnesOfItsIdsWorking() {
        String sizeless = _service.getUrlProvider().setId("plain").getImageUrl(false);
        assertTrue(sizeless, sizeless.contains("ids=plain"));
        String sized = url("plain", 300, 400, 0);
        // 290 x 400 is 116000 pixels, within 4% of 300 x 400, so the sized url is found even
        // though a sizeless url was built first for the id.
        assertEquals(sized, _service.getUrlProvider().setId("plain").setSize(new Point(290, 400)).getCacheImageUrl());
    }

    @Test
    public void frescoLoadsTheImageOfTheAskedSizeFromTheImageServer() throws Throwable {
        String url = url("issue-101", 120, 160, 0);

        // The fetch runs on Fresco's own threads. The loop idles the main looper every 10 ms until
        // the data source finishes, giving up after 10 seconds.
        DataSource<CloseableReference<CloseableImage>> request = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), null);
        long deadline = System.currentTimeMillis() + 10000;
        while (!request.isFinished()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failed load rethrows Fresco's cause, so the test fails with the real error.
        if (request.getFailureCause() != null) {
            throw request.getFailureCause();
        }
        CloseableReference<CloseableImage> image = request.getResult();
        try {
            assertEquals(120, image.get().getWidth());
            assertEquals(160, image.get().getHeight());
        } finally {
            // The reference is closed even when an assertion fails, releasing the decoded image.
            CloseableReference.closeSafely(image);
        }
        // The server's last request must equal the url's query, which ties the decoded 120 x 160
        // image to this server and this size.
        assertEquals(url.substring(url.indexOf('?') + 1), sServer.requests().get(sServer.requests().size() - 1));
    }
}
