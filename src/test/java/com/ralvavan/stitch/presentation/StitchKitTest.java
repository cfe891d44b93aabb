/*
 * Runs StitchKit against a local store-front server that checks an API key, from initialisation
 * through RestApiStitchService down to the domain widgets. Each test initialises StitchKit again
 * and takes the service from the ServiceLocator, and tearDown clears the singleton instance. Calls
 * that take a listener report through Answer, whose await idles the main looper until an error
 * value arrives. The repository calls return streams read with blockingGet or blockingFirst. Two
 * tests check JSON defaults and the fallback for unknown widget types without the server.
 */
package com.ralvavan.stitch.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.ralvavan.stitch.api.adapters.ParallaxedElementAdapter;
import com.ralvavan.stitch.api.entity.ParallaxedElementEntity;
import com.ralvavan.stitch.config.Authentication;
import com.ralvavan.stitch.config.Endpoints;
import com.ralvavan.stitch.config.StitchConfig;
import com.ralvavan.stitch.domain.model.CardWidget;
import com.ralvavan.stitch.domain.model.GridWidget;
import com.ralvavan.stitch.domain.model.ListWidget;
import com.ralvavan.stitch.domain.model.NativeWidget;
import com.ralvavan.stitch.domain.model.PagerWidget;
import com.ralvavan.stitch.domain.model.SimpleBannerWidget;
import com.ralvavan.stitch.domain.model.SimpleMediaWidget;
import com.ralvavan.stitch.domain.model.StitchModel;
import com.ralvavan.stitch.domain.model.SubscriptionWidget;
import com.ralvavan.stitch.domain.model.VideoWidget;
import com.ralvavan.stitch.domain.model.Widget;
import com.ralvavan.stitch.domain.model.WidgetRender;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.StitchWidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.service.RestApiStitchService;
import com.ralvavan.utils.ServiceLocator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.stitch.StoreFrontServer;

/**
 * StitchKit initialised as an application of the store-front server does it, with a StitchConfig
 * naming the server stand-in and its key: the REST path from its StitchService down to the domain
 * widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class StitchKitTest {

    /**
     * Name of the header that carries the key, given both to the server and to StitchKit's
     * Authentication.
     */
    private static final String HEADER = "X-Api-Key";
    private static final String API_KEY = "store-front-key";

    /**
     * One server for the whole class, started before all tests and stopped after them.
     */
    private static StoreFrontServer sServer;

    private RestApiStitchService _service;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StoreFrontServer.start(HEADER, API_KEY);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        _service = startStitchKit(sServer.getUrl(), API_KEY);
    }

    @After
    public void tearDown() {
        StitchKit.Companion.setSInstance(null);
    }

    /**
     * StitchKit's initialisation, the first of the process (the tests share one).
     */
    private static RestApiStitchService startStitchKit(String stitchUrl, String apiKey) {
        // The instance is cleared here as well as in tearDown, since aWrongKeyIsRefused starts
        // StitchKit twice within one test.
        StitchKit.Companion.setSInstance(null);
        // The first endpoint is the server url with kyashu? appended, and the second is the server
        // url itself.
        StitchKit.initialize(RuntimeEnvironment.getApplication(),
                new StitchConfig(new Endpoints(stitchUrl + "kyashu?", stitchUrl), new Authentication(apiKey, HEADER), "nextgen"));
        // The tests use the RestApiStitchService type for its repository and listener calls, so
        // the registered StitchService is cast to it.
        return (RestApiStitchService) ServiceLocator.getInstance().getService(StitchService.class);
    }

    @Test
    public void listsTheStoreFrontsOfTheApplication() throws Exception {
        List<String> keysAndNames = new ArrayList<>();
        // blockingGet waits for the whole list, and each store front is recorded as its key and
        // display name.
        for (StitchInfo stitch : _service.getStitches().blockingGet()) {
            keysAndNames.add(stitch.getKey() + " " + stitch.getDisplayName());
        }
        // The repository's first emission turns the same two store fronts into StitchModel values
        // of key, name and account id.
        assertEquals(Arrays.asList("12 Home", "13 Magazines"), keysAndNames);
        // The server's account_id; none gives "".
        assertEquals(Arrays.asList(new StitchModel(12, "Home", "acc-nextgen"), new StitchModel(13, "Magazines", "")),
                _service.getStitchRepository().getStitches().blockingFirst());
    }

    @Test
    public void givesOneStoreFrontInTheAskedLanguage() throws Exception {
        Answer answer = new Answer();
        // The answer's id joins the key and the locale's language tag, here 12 fr-FR.
        _service.getStitchWithKeyAndLocale("12", Locale.FRANCE, answer);
        answer.await();
        assertEquals("12 fr-FR", answer.stitch.getId());
        assertEquals("Home", answer.stitch.getDisplayName());
        // A successful answer still carries an error, the NO_ERROR value, which is what lets await
        // return.
        assertEquals(ConnectionError.NO_ERROR, answer.error);
        // With the widgets of that language, as the store's widgets read them.
        StitchWidget widget = (StitchWidget) new Stitch(answer.stitch).getWidgetsInterface().get(0);
        // The values are compared as one list so that a failure shows all of them: the first
        // widget is an issue list with a French label.
        assertEquals(Arrays.asList("11", StitchWidgetType.ISSUE, Arrays.asList("issue-101"), "Derniers numéros", StitchWidgetList.class),
                Arrays.asList(widget.getId(), widget.getType(), widget.getReferences(), widget.getLabel(), widget.getClass()));
    }

    @Test
    public void givesTheLanguagesOfAStoreFront() throws Exception {
        Answer answer = new Answer();
        // One entry per language: English first as the default, then French.
        _service.getLocalizedStitchWithKey("12", answer);
        answer.await();
        assertEquals(2, answer.stitches.size());
        StitchInfo english = answer.stitches.get(0);
        StitchInfo french = answer.stitches.get(1);
        assertEquals(Arrays.asList("12 en", "English", true), Arrays.asList(english.getId(), english.getDisplayName(), english.isDefault()));
        assertEquals(Arrays.asList("12 fr-FR", "Français", false), Arrays.asList(french.getId(), french.getDisplayName(), french.isDefault()));
    }

    /**
     * One widget of each kind the mappers know, in the order of their index. The links that match
     * on the type go first: a VIDEO "Banner" is a video, an HTML_WEB "Card" a media banner.
     */
    @Test
    public void mapsTheWidgetsOfALocalizedStoreFrontToDomainWidgets() {
        // getWidgets takes the numeric key and a language, and blockingFirst waits for the first
        // mapped list.
        List<Widget> widgets = _service.getStitchRepository().getWidgets(12, "en").blockingFirst();
        List<Class<?>> kinds = new ArrayList<>();
        for (Widget widget : widgets) {
            kinds.add(widget.getClass());
        }
        // The UNKNOWN widget (no render) is left out.
        assertEquals(Arrays.<Class<?>>asList(PagerWidget.class, ListWidget.class, SimpleBannerWidget.class, CardWidget.class,
                GridWidget.class, SimpleMediaWidget.class, VideoWidget.class, NativeWidget.class, SubscriptionWidget.class), kinds);

        PagerWidget pager = (PagerWidget) widgets.get(0);
        assertEquals(Arrays.asList("fi-1", "fi-2"), pager.getReferences());
        // The pager's heights are a map with names such as tablet as keys.
        assertEquals(300, (int) pager.getHeights().get("tablet"));
        ListWidget list = (ListWidget) widgets.get(1);
        // The label and the see-all and limit settings, with a limit of 10.
        assertEquals(Arrays.asList("Latest issues", true, true, 10), Arrays.asList(list.getLabel(), list.getHasSeeAll(), list.getHasLimit(), list.getLimit()));
        SimpleBannerWidget banner = (SimpleBannerWidget) widgets.get(2);
        // The banner keeps its background and foreground image references, with parallax on and an
        // empty parallax string.
        assertEquals(Arrays.asList(WidgetInfo.WidgetType.CATEGORY, WidgetInfo.WidgetTarget._blank, Arrays.asList("bg-1"), true, Arrays.asList("fg-1", "fg-2"), ""),
                Arrays.asList(banner.getType(), banner.getTarget(), banner.getImages(), banner.getHasParallax(), banner.getElementsToBeParallaxed(), banner.getParallax()));
        CardWidget card = (CardWidget) widgets.get(3);
        // STORE_MODEL on the wire
        assertEquals(Arrays.asList(WidgetInfo.WidgetType.STITCH, "13", "Magazines", "#203040"),
                Arrays.asList(card.getType(), card.getReference(), card.getLabel(), card.getBackgroundColor()));
        GridWidget grid = (GridWidget) widgets.get(4);
        assertEquals(Arrays.asList(true, 4, false), Arrays.asList(grid.getAutoFill(), grid.getMinNumberOfElements(), grid.getHasSeeAll()));
        SimpleMediaWidget page = (SimpleMediaWidget) widgets.get(5);
        // This widget's HTML is its parallax value, with a 320 x 100 content.
        assertEquals(Arrays.asList(WidgetRender.Banner, "<b>Spring</b>", 320, 100, true, true),
                Arrays.asList(page.getRender(), page.getParallax(), page.getContent().getWidth(), page.getContent().getHeight(), page.getActive(), page.getCache()));
        VideoWidget video = (VideoWidget) widgets.get(6);
        assertEquals(Arrays.asList("http://localhost/trailer.mp4", 1280, true, true, false, false),
                Arrays.asList(video.getReference(), video.getContent().getWidth(), video.getAutoPlay(), video.getResizable(), video.getLoop(), video.getPublicProvider()));
        NativeWidget view = (NativeWidget) widgets.get(7);
        assertEquals(Arrays.asList("account", true, WidgetRender.Native), Arrays.asList(view.getReference(), view.getSticky(), view.getRender()));
        SubscriptionWidget subscription = (SubscriptionWidget) widgets.get(8);
        assertTrue(subscription.getHideSubscribed());
        // The subscription widget reports the Unknown render, yet unlike the UNKNOWN widget it is
        // kept.
        assertEquals(WidgetRender.Unknown, subscription.getRender());
        // Its own widgets, in the order of their index too.
        assertEquals(2, subscription.getElements().size());
        // The first nested widget has id 90 and is a simple banner; the second is a card.
        assertEquals(90, subscription.getElements().get(0).getId());
        assertTrue(subscription.getElements().get(0) instanceof SimpleBannerWidget);
        assertTrue(subscription.getElements().get(1) instanceof CardWidget);
    }

    @Test
    public void aWrongKeyIsRefused_andAServerDownIsAConnectionError() throws Exception {
        Answer refused = new Answer();
        // Another key gets a 401 from the server, reported as a ServerError with no stitch.
        startStitchKit(sServer.getUrl(), "another key").getStitchWithKeyAndLocale("12", Locale.ENGLISH, refused);
        refused.await();
        assertNull(refused.stitch);
        assertEquals(ConnectionErrorType.ServerError, refused.error.getType());
        assertEquals(401, refused.error.getHttpResponseCode());

        // A server started and then stopped leaves a url where nothing listens, so the connection
        // cannot be made and no list arrives.
        StoreFrontServer stopped = StoreFrontServer.start(HEADER, API_KEY);
        stopped.stop();
        Answer down = new Answer();
        startStitchKit(stopped.getUrl(), API_KEY).getLocalizedStitchWithKey("12", down);
        down.await();
        assertNull(down.stitches);
        assertEquals(ConnectionErrorType.ConnectionCouldNotBeEstablishedError, down.error.getType());
        assertFalse(ConnectionError.isSuccess(down.error));
    }

    @Test
    public void fieldsLeftOutOfTheJsonTakeTheirDefaults() {
        // The adapter fills a missing html field with an empty string.
        ParallaxedElementEntity element = new ParallaxedElementAdapter().fromJson(Collections.<String, Object>singletonMap("type", "text/html"));
        assertEquals("", element.getHtml());
        // Gson reads only endpoints.stitch and auth.apikey, and the app id that is left out comes
        // back as an empty string.
        StitchConfig config = new Gson().fromJson("{\"endpoints\": {\"stitch\": \"http://localhost/\"}, \"auth\": {\"apikey\": \"k\"}}", StitchConfig.class);
        assertEquals(Arrays.asList("http://localhost/", "k", ""), Arrays.asList(config.getEndpoints().getStitch(), config.getAuth().getApiKey(), config.getAppId()));
    }

    @Test
    public void aWidgetOfATypeAddedLaterIsUnknown_andAWidgetCanBeSerialized() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "w-new");
        map.put("type", "NEWS_TICKER");
        // A type name the enum does not know maps to UNKNOWN instead of failing.
        StitchWidgetInfo info = new StitchWidgetInfo(RuntimeEnvironment.getApplication(), map);
        assertEquals(WidgetInfo.WidgetType.UNKNOWN, info.getType());
        // Writing the info with Java serialization must not throw.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);
    }

    /**
     * What the service tells its listener (on the main thread).
     */
    private static class Answer implements StitchInfoListener {
        /**
         * Each field is set by a callback, and stitch or stitches stays null when the call fails.
         */
        StitchInfo stitch;
        List<StitchInfo> stitches;
        ConnectionError error;

        @Override
        public void onStitchInfoListRetrieved(List<StitchInfo> stitchInfoList, Map<String, Object> configMap, ConnectionError error) {
            this.stitches = stitchInfoList;
            this.error = error;
        }

        @Override
        public void onStitchInfoRetrieved(StitchInfo stitchInfo, Map<String, Object> configMap, ConnectionError error) {
            this.stitch = stitchInfo;
            this.error = error;
        }

        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            // Waits on error instead of on the result: both callbacks set it, a success passes
            // NO_ERROR, and a failed call leaves the result null. It gives up after 10 seconds.
            while (error == null) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }
}
