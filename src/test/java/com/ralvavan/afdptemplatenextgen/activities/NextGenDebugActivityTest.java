/*
 * Drives the debug screen after KioskApp.start has connected the app to a kiosk server, which is
 * started once for the class. Views are reached by index through bound(n), which maps n through
 * POSITIONS to a child of the scroll view's first child, so adding or removing a row in the layout
 * shifts these indices. setUp takes the data binding from bound(1) and runs its pending bindings
 * so the views show current values. tearDown puts the static emulation switches of the request
 * queue and DebugUtils back to the values set there, because they are global and would otherwise
 * carry into other tests.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import static com.ralvavan.testutils.KioskApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.EmulationPriorityBlockingQueue;
import com.ralvavan.debug.DebugUtils;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.testutils.KioskApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The debug screen, started by its name once the app is connected to the kiosk-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NextGenDebugActivityTest {

    /**
     * Position in the screen's list of each bound view (binding_N), between the section labels.
     */
    private static final int[] POSITIONS = {-1, 0, 1, 3, 4, 5, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19};

    private static KioskServer sServer;

    private NextGenDebugActivity _debug;
    private ViewDataBinding _binding;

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
        KioskApp.start(sServer.getUrl());
        _debug = Robolectric.buildActivity(NextGenDebugActivity.class).setup().get();
        // Takes the binding that owns the view at bound(1); executePendingBindings then pushes the
        // current values into the views before any assertion reads them.
        _binding = DataBindingUtil.findBinding(bound(1));
        _binding.executePendingBindings();
    }

    @After
    public void tearDown() {
        ConnectionGlobals.setServerUrl(null);
        // These fields are static and outlive the test, so each is set back here so the next test
        // starts with emulation off.
        EmulationPriorityBlockingQueue.EMULATE_ENABLE = false;
        EmulationPriorityBlockingQueue.EMULATE_DELAY = 1000;
        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 0.7f;
        DebugUtils.STREAMING_EMULATE_ENABLE = false;
        DebugUtils.STREAMING_EMULATE_DELAY = 1000;
    }

    @Test
    public void showsTheDeviceId_andHidesTheTesterButtonsFromOthers() {
        // The id that the kiosk requests send.
        assertEquals(ConnectionManager.getInstance(_debug).getDeviceInfo().getOpenUDID(), ((TextView) bound(1)).getText().toString());
        // Binding indices 14 to 17 map through POSITIONS to list children 16 to 19, all of which
        // must be GONE on this device.
        for (int n = 14; n <= 17; n++) {
            assertEquals(View.GONE, bound(n).getVisibility());
        }
    }

    @Test
    public void errorEmulationMakesTheRequestsFail_andSetsTheStreamingEmulation() throws Exception {
        // Toggling bound(6) switches request-error emulation on. The following lines fill in the
        // other inputs: the seek bar at 100 reads back as a 100% error rate, and the 5 typed into
        // bound(10) ends up in DebugUtils.STREAMING_EMULATE_DELAY.
        bound(6).performClick();
        ((EditText) bound(7)).setText("0");
        ((SeekBar) bound(9)).setProgress(100);
        ((EditText) bound(10)).setText("5");
        // Runs the binding so the labels reflect the changed inputs before they are read.
        _binding.executePendingBindings();
        assertEquals("ENABLED", ((TextView) bound(6)).getText().toString());
        assertEquals("Error Rate:  100%", ((TextView) bound(8)).getText().toString());
        assertTrue(DebugUtils.STREAMING_EMULATE_ENABLE);
        assertEquals(5, DebugUtils.STREAMING_EMULATE_DELAY);

        // One-element array, so the anonymous listener can write its result; null means no answer
        // has come yet.
        final Boolean[] updated = new Boolean[1];
        ConnectionHelper.getInstance(_debug).updateUserRights(new UpdateUserRightsListener() {
            @Override
            public void onUserRightsUpdated(boolean success) {
                updated[0] = success;
            }
        });
        // Waits for any answer. With the error rate at 100%, the request must then report failure.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updated[0] != null;
            }
        });
        assertFalse(updated[0]);
    }

    private View bound(int n) {
        ViewGroup scrollView = (ViewGroup) ((ViewGroup) _debug.findViewById(android.R.id.content)).getChildAt(0);
        // Walks from the content frame to the scroll view and then to its single child list.
        // POSITIONS skips the section labels, so n is a binding index rather than a child index.
        // POSITIONS[0] is -1, so bound(0) returns null from getChildAt.
        return ((ViewGroup) scrollView.getChildAt(0)).getChildAt(POSITIONS[n]);
    }
}
