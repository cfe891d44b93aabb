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

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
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
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        _home = startHome();
    }

    @After
    public void tearDown() {
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void storeShowsTheFrontOfTheConfiguredKey_keptCopyFirstThenServer_withoutHiddenWidgets() throws Exception {
        final NextGenStitchKioskFragment store = (NextGenStitchKioskFragment) content(_home);
        awaitWidgets(store);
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
        assertEquals(Arrays.asList(true), fromCache);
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
        await(() -> menu.findItem(100) != null);
        SubMenu languages = menu.findItem(100).getSubMenu();
        assertEquals(2, languages.size());
        assertEquals("English", languages.getItem(0).getTitle().toString());
        assertEquals("français", languages.getItem(1).getTitle().toString());

        menu.performIdentifierAction(languages.getItem(1).getItemId(), 0);
        await(() -> "fr".equals(store.getStitch().getLocal()));
        assertEquals("Boutique", store.getStitch().getDisplayName());
        assertEquals("Derniers numéros", ((StitchWidgetListInterface) store.getStitch().getWidgetsInterface().get(2)).getLabel());

        StitchControllerInterface controller = ServiceLocator.getInstance().getService(StitchControllerInterface.class);
        final Stitch[] kept = new Stitch[1];
        StitchCoordinatorInterface coordinator = ServiceLocator.getInstance().getService(StitchCoordinatorInterface.class);
        controller.clearCaches();
        coordinator.getStitchWithKeyAndLocale("1", Locale.FRENCH, true, new RecordingListener(kept));
        assertNull(kept[0]);
        assertFalse(coordinator.hasStitchWithKeyAlreadyBeenRequested("1", Locale.FRENCH));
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
        final NextGenKioskSplashscreenActivity splash = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
        final Intent[] home = new Intent[1];
        await(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(NextGenKioskMainActivity.class, home[0]).setup().get();
    }

    static Fragment content(NextGenKioskMainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    /**
     * Waits for the store front to be shown and lays its list out.
     */
    static RecyclerView awaitWidgets(final com.ralvavan.stitch.presentation.fragment.StitchFragment fragment) throws Exception {
        await(() -> fragment.getStitch() != null);
        RecyclerView list = (RecyclerView) fragment.getView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Keeps the store front that the coordinator gives.
     */
    private static class RecordingListener implements StitchCoordinatorListener {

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
     * Runs the main looper (where the answers of the server are delivered) until the condition
     * holds, 10 s at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
