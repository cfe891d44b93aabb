/*
 * Exercises StitchActivity under Robolectric against a KioskServer that is started once for the
 * whole class. Each run sets the server URL in ConnectionGlobals, starts the home, then builds the
 * activity from an intent carrying a store front id and a language. The toolbar title and the
 * fragment in R.id.container are polled with await until the front loads. Fragment tags of the
 * form "stitch-<id>" show which front is current while a nested front is opened through process
 * and closed through onBackPressed. tearDown settles pending work, then clears the URL so later
 * tests start with none set.
 */
package com.ralvavan.stitch.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.fragment.StitchFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.kiosk.KioskServer;

import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.await;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.settle;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.startHome;

/**
 * The store-front screen started for a store front id (once the app has started), against the
 * kiosk-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StitchActivityTest {

    /**
     * Shared by both tests; startServer creates it before any test and stopServer stops it after
     * the last one.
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
    public void tearDown() throws Exception {
        // The server URL is a static global, so it is reset after each test; settle is called
        // before that reset.
        settle();
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void showsTheFrontOfTheIdInTheLanguageWithItsTitle_andANestedFrontUntilBack() throws Exception {
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        // The URL is set before startHome and before the activity is built, so both talk to this
        // class's server.
        startHome();
        Intent intent = new Intent().putExtra(StitchActivity.STITCH_ID_EXTRA, 1).putExtra(StitchActivity.STITCH_LANGUAGE_EXTRA, "fr");
        final StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        // The title changes only once front 1 has loaded, so waiting on it makes the fragment
        // lookup below see the loaded front.
        await(() -> "Boutique".equals(title(activity)));
        final StitchFragment front = current(activity);
        assertEquals("stitch-1", front.getTag());

        // the banner that refers to store front 2
        StitchWidgetInterface sportBanner = front.getStitch().getWidgetsInterface().get(1);
        // Processing the widget at index 1 puts a second front in the container; its tag
        // "stitch-2" shows the id was taken from that banner.
        activity.process(sportBanner);
        await(() -> "Sport".equals(title(activity)));
        assertEquals("stitch-2", current(activity).getTag());

        // Back removes the nested front, so the container again holds the front tagged "stitch-1"
        // and the title returns to it.
        activity.onBackPressed();
        await(() -> "Boutique".equals(title(activity)));
        assertEquals("stitch-1", current(activity).getTag());
    }

    @Test
    public void withoutAValidIdItEnds() {
        ActivityController<StitchActivity> withoutId = Robolectric.buildActivity(StitchActivity.class, new Intent());
        // Both a missing id and an id of 0 make setup throw, so 0 never counts as a valid store
        // front id.
        assertThrows(WrongStitchIdException.class, withoutId::setup);
        ActivityController<StitchActivity> zeroId = Robolectric.buildActivity(StitchActivity.class,
                new Intent().putExtra(StitchActivity.STITCH_ID_EXTRA, 0));
        assertThrows(WrongStitchIdException.class, zeroId::setup);
    }

    private static StitchFragment current(StitchActivity activity) {
        // The cast fails if the container holds a fragment of another type.
        return (StitchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(StitchActivity activity) {
        CharSequence title = ((Toolbar) activity.findViewById(R.id.stitch_activity_toolbar)).getTitle();
        // The toolbar title can be null before any front has loaded, so null is returned as is
        // instead of calling toString on it.
        return title == null ? null : title.toString();
    }
}
