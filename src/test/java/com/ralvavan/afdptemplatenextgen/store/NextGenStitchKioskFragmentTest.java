/*
 * Tests the home's store fragment against a local kiosk server started once for the class. It also
 * provides the static helpers startHome, content, find, await and settle, which FeaturedPagerTest
 * uses. setUp points ConnectionGlobals at the server and starts the home from the splash, and
 * tearDown settles pending work before clearing the URL. await and settle drive the Robolectric
 * main looper by hand, polling every 10 ms. await stops when its condition holds or after 10 s;
 * settle stops after 50 idle polls in a row or 5 s. awaitWidgets and layOut give the list a fixed
 * 1080 by 20000 px layout, so each widget's view holder can be read by adapter position.
 */
package com.ralvavan.afdptemplatenextgen.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BaseBannerView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.view.cardview.WidgetSpotlightView;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.widget.StoreKitListWidgetView;
import com.ralvavan.utils.ServiceLocator;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The store of the home (drawer item Store): the store front of the configured key, loaded from
 * the kept copy then from the kiosk-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NextGenStitchKioskFragmentTest {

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
        // The URL must be set before startHome, because the splash and the home load from the
        // server as they start.
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        _home = startHome();
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets late answers land while this test still owns the looper and the
        // server URL.
        settle();
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void storeShowsTheFrontOfTheConfiguredKey_keptCopyFirstThenServer_withoutHiddenWidgets() throws Exception {
        final NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(_home);
        awaitWidgets(store);
        // The configured key is "1", and the nine ids below are listed in display order.
        assertEquals("1", store.getStitch().getKey());
        assertEquals(Arrays.asList("w-news", "w-sport", "w-latest", "w-titles", "w-categories", "w-offer", "w-video",
                "w-spotlight", "w-featured"), ids(store.getStitch()));

        // Next start of the application: the front kept in the database comes first, then the server's.
        ServiceLocator.getInstance().register(StitchCoordinatorInterface.class, new StitchCoordinatorImpl(_home));
        final List<Boolean> fromCache = new ArrayList<>();
        final List<List<String>> widgets = new ArrayList<>();
        new StitchControllerImpl(_home).loadStitch("1", Locale.ENGLISH, new StitchControllerInterface.StitchListener() {
            @Override
            public void stitchLoaded(Stitch stitch, boolean cached, ConnectionError error) {
                fromCache.add(cached);
                widgets.add(ids(stitch));
            }

            @Override
            public void onError(ConnectionError error) {
                throw new AssertionError(error);
            }
        });
        // Asserted right after loadStitch returns, so the cached copy is delivered during the
        // call, before any server answer.
        assertEquals(Arrays.asList(true), fromCache);
        // The server's answer arrives through the looper as a second delivery that is not cached.
        // Both deliveries carry the same widgets as the front already shown.
        await(() -> fromCache.size() == 2);
        assertEquals(Arrays.asList(true, false), fromCache);
        assertEquals(ids(store.getStitch()), widgets.get(0));
        assertEquals(widgets.get(0), widgets.get(1));
    }

    @Test
    public void languagesOfTheFrontAreOffered_choosingOneReloadsTheFront_clearCachesEmptiesTheKeptCopies() throws Exception {
        final NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(_home);
        awaitWidgets(store);
        final Menu menu = ((Toolbar) _home.findViewById(R.id.storekit_detail_toolbar)).getMenu();
        // Menu item id 100 holds the language submenu, which appears only after the front has
        // loaded.
        await(() -> menu.findItem(100) != null);
        SubMenu languages = menu.findItem(100).getSubMenu();
        assertEquals(2, languages.size());
        assertEquals("English", languages.getItem(0).getTitle().toString());
        assertEquals("français", languages.getItem(1).getTitle().toString());

        // Choosing the second entry reloads the front in French; the title and the label of widget
        // 2 (w-latest) then come back translated.
        menu.performIdentifierAction(languages.getItem(1).getItemId(), 0);
        await(() -> "fr".equals(store.getStitch().getLocal()));
        assertEquals("Boutique", store.getStitch().getDisplayName());
        assertEquals("Derniers numéros", ((StitchWidgetListInterface) store.getStitch().getWidgetsInterface().get(2)).getLabel());

        StitchControllerInterface controller = ServiceLocator.getInstance().getService(StitchControllerInterface.class);
        final Stitch[] kept = new Stitch[1];
        StitchCoordinatorInterface coordinator = ServiceLocator.getInstance().getService(StitchCoordinatorInterface.class);
        // After clearCaches, the coordinator gives the listener no French front and no longer
        // counts key 1 in French as requested.
        controller.clearCaches();
        coordinator.getStitchWithKeyAndLocale("1", Locale.FRENCH, true, new RecordingListener(kept));
        assertNull(kept[0]);
        assertFalse(coordinator.hasStitchWithKeyAlreadyBeenRequested("1", Locale.FRENCH));
    }

    @Test
    public void widgetsAreRenderedAsTheirKind_aBannerOfAnotherFrontOpensItUntilBack() throws Exception {
        final NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(_home);
        RecyclerView list = awaitWidgets(store);
        layOut(list);
        // The density converts the dp sizes below to pixels.
        float density = _home.getResources().getDisplayMetrics().density;

        // banner with a parallaxed image over its main image
        ViewGroup news = (ViewGroup) widgetView(list, 0);
        assertTrue(news instanceof BaseBannerView);
        assertEquals(Math.round(180 * density), news.getLayoutParams().height);
        // the main image is asked taller for the parallax (x1.6)
        assertTrue(imageRequest(news.getChildAt(0)).contains("height=" + Math.round(Math.round(180 * density) * 1.6f)
                + "&format=jpg&color=FFFFFF&upscale=1&stickyRatio=desc&operation=fill&ids=banner-news"));
        assertTrue(imageRequest(news.getChildAt(1)).contains("format=png&upscale=1&stickyRatio=desc&operation=fill&ids=logo-news"));
        // banner with an HTML text over its image on its background colour
        ViewGroup sport = (ViewGroup) widgetView(list, 1);
        assertTrue(imageRequest(sport.getChildAt(0)).contains("color=FFEE58&upscale=1&stickyRatio=desc&operation=fill&ids=banner-sport"));
        // Child 2 of the sport banner is the HTML text view, which is checked to be visible.
        assertEquals("Sport front", ((TextView) sport.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, sport.getChildAt(2).getVisibility());
        // media banners: a web page, a native video sized to the video's ratio across the screen
        View offer = widgetView(list, 5);
        assertTrue(offer instanceof MediaBannerView);
        assertEquals("https://www.example.com/offer.html", shadowOf(find(offer, WebView.class)).getLastLoadedUrl());
        View video = widgetView(list, 6);
        assertEquals("https://www.example.com/trailer.mp4", shadowOf(find(video, VideoView.class)).getVideoURIString());
        // The height keeps the video's 1280 by 720 ratio across the screen width using integer
        // division. For example, a width of 1080 gives 777600 / 1280 = 607 px.
        assertEquals(_home.getResources().getDisplayMetrics().widthPixels * 720 / 1280, video.getLayoutParams().height);

        // a row of the title's issues (newest first), grids of titles and of every category
        final StoreKitListWidgetView latest = (StoreKitListWidgetView) widgetView(list, 2);
        final StoreKitListWidgetView titles = (StoreKitListWidgetView) widgetView(list, 3);
        final StoreKitListWidgetView categories = (StoreKitListWidgetView) widgetView(list, 4);
        // The cells of the three list widgets load asynchronously, so the test waits until each
        // holds three items.
        await(() -> latest.getItems().size() == 3 && titles.getItems().size() == 3 && categories.getItems().size() == 3);
        assertEquals(Arrays.asList("News #103", "News #102", "News #101"), cellTitles(latest));
        assertEquals(Arrays.asList("Daily News", "Sport Weekly", "Good Cooking"), cellTitles(titles));
        assertEquals(Arrays.asList("News", "Sport", "Cooking"), cellTitles(categories));
        // A second layout binds the cells that arrived after the first one, so the title and the
        // first cell can be found.
        layOut(list);
        assertEquals("Latest issues", ((TextView) find(latest, TextView.class)).getText().toString());
        IssueCellView firstCell = find(latest, IssueCellView.class);
        assertEquals("News #103", ((TextView) firstCell.findViewById(com.ralvavan.kiosk.R.id.item_cell_view_tv)).getText().toString());

        // the card of an issue
        assertTrue(find(widgetView(list, 7), WidgetSpotlightView.class) != null);

        // a banner of a category opens its detail screen
        news.performClick();
        Intent detail = shadowOf(_home).getNextStartedActivity();
        assertEquals(NextGenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("cat-news", detail.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Category.class, detail.getSerializableExtra("EXTRA_ITEM_CLASS"));

        // the banner of store front 2 opens it over the store, back returns to the store
        sport.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final NextGenStitchKioskFragment child = (NextGenStitchKioskFragment) content(_home);
        assertEquals("2", child.getStitchKey());
        await(() -> "Sport".contentEquals(_home.getTitle()));
        // Back pops the child front, so the original fragment instance and its title "Store"
        // return.
        _home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store, content(_home));
        assertEquals("Store", _home.getTitle().toString());
    }

    @Test
    public void aBannerInAWrappingParentLoadsItsImage_andAWebBannerWithJavaScriptShowsItsPage() throws Exception {
        final NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(_home);
        RecyclerView list = awaitWidgets(store);
        // a wrap_content parent measures its child with an at-most width
        BaseBannerView<StitchWidgetBannerInterface> banner = new BaseBannerView<>(_home, null);
        banner.updateModel((StitchWidgetBannerInterface) store.getStitch().getWidgetsInterface().get(0));
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // String.valueOf turns a missing request into "null", so the assertion fails rather than
        // throwing a NullPointerException.
        assertTrue(String.valueOf(imageRequest(banner.getChildAt(0))).contains("ids=banner-news"));

        WebView page = find(widgetView(list, 5), WebView.class);
        // Reporting the offer page as finished is enough to make the banner's container visible.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.example.com/offer.html");
        assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
    }

    @Test
    public void categoryStoreShowsTheDefaultFrontOfTheServer_andKeepsItsKeyForTheNextTimes() throws Exception {
        // A plain StitchFragment with no key shows the server's default front "categories" and
        // saves that key in the stitch shared preferences.
        final StitchFragment categories = new StitchFragment();
        _home.getSupportFragmentManager().beginTransaction().replace(R.id.home_content, categories).commitNow();
        awaitWidgets(categories);
        assertEquals("categories", categories.getStitch().getKey());
        assertEquals(Arrays.asList("w-all-categories"), ids(categories.getStitch()));
        assertEquals("categories", _home.getSharedPreferences("stitch_shared_preferences", 0).getString("store_model_shared_preferences_key", null));
    }

    private static List<String> cellTitles(StoreKitListWidgetView widget) {
        List<String> titles = new ArrayList<>();
        for (StoreKitCellViewDTO item : widget.getItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Throws a NullPointerException if the position is not bound, which is why callers lay the
     * list out first.
     */
    private static View widgetView(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String imageRequest(View drawee) {
        return ((CacheSimpleDraweeView) drawee).getRequestedUrl();
    }

    /**
     * Searches depth-first and checks a node before its children. It returns the view itself if it
     * matches, otherwise the first match among its descendants, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> ids(Stitch stitch) {
        List<String> ids = new ArrayList<>();
        for (StitchWidgetInterface widget : stitch.getWidgetsInterface()) {
            ids.add(widget.getId());
        }
        return ids;
    }

    /**
     * Starts the app from its launcher and opens the home with the intent the splash sends.
     */
    public static NextGenKioskMainActivity startHome() throws Exception {
        // Builds the splash and waits until it starts its next activity. The intent is captured in
        // a one-element array so the lambda can assign it; the home is then built from that
        // intent.
        final NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        final Intent[] home = new Intent[1];
        await(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(NextGenKioskMainActivity.class, home[0]).setup().get();
    }

    static Fragment content(NextGenKioskMainActivity home) {
        // Returns whichever fragment home_content holds now, which changes when a banner opens
        // another front.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    /**
     * Waits for the store front to be shown and lays its list out.
     */
    static RecyclerView awaitWidgets(final com.ralvavan.stitch.presentation.fragment.StitchFragment fragment) throws Exception {
        await(() -> fragment.getStitch() != null);
        RecyclerView list = (RecyclerView) fragment.getView();
        layOut(list);
        return list;
    }

    /**
     * Lays the store's list out tall enough for every widget.
     */
    private static void layOut(RecyclerView list) {
        // Exact sizes of 1080 by 20000 px make every widget fit, so each view holder is bound
        // without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Keeps the store front that the coordinator gives.
     */
    private static class RecordingListener implements StitchCoordinatorListener {

        /**
         * A single-element array shared with the caller, so the caller reads what
         * onStitchRetrieved stored.
         */
        private final Stitch[] _stitch;

        RecordingListener(Stitch[] stitch) {
            _stitch = stitch;
        }

        @Override
        public void onStitchRetrieved(Stitch stitch, ConnectionError error) {
            _stitch[0] = stitch;
        }

        @Override
        public void onStitchListRetrieved(List<Stitch> stitches, ConnectionError error) {
        }

        @Override
        public void onStitchPersisted(Stitch stitch, ConnectionError error) {
        }

        @Override
        public void onStitchListPersisted(List<Stitch> stitches, ConnectionError error) {
        }
    }

    /**
     * Lets the answers still on their way (cells, cards) arrive in this test rather than in the
     * next one.
     */
    public static void settle() throws Exception {
        // Each poll sleeps 10 ms. If the looper has work, it is idled and the quiet count
        // restarts, so the loop ends after 50 quiet polls in a row (about 500 ms) or when the 5 s
        // deadline passes.
        long deadline = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 50 && System.currentTimeMillis() < deadline; quiet++) {
            Thread.sleep(10);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
        }
    }

    /**
     * Runs the main looper (where the answers of the server are delivered) until the condition
     * holds, 10 s at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each looper run, so an already true condition returns at
        // once. Sleeping between runs gives other threads time to post their answers, and the
        // assertion fails with "timed out" once 10 s have passed.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
