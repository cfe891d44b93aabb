/*
 * Runs the controller's start path against a KioskServer started once for the class: the handshake
 * through isInitialized, a rights update through ConnectionHelper, and voucher redemption. Every
 * answer arrives on a listener, so each call is wrapped in a helper. The helper stores the result
 * in an AtomicReference and runs the main looper until it is set. setUp points ConnectionGlobals
 * at the server before each test and tearDown clears it. Each test completes a handshake before
 * the calls it checks, using the singletons from getInstance.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError.ConnectionErrorType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import stubs.kiosk.KioskServer;

/**
 * The start path against the kiosk-server stand-in: handshake, user rights, vouchers.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskKitControllerTest {

    /**
     * Shared by all tests; the down-server test starts its own, separate server.
     */
    private static KioskServer sServer;

    private Context _context;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = KioskServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // The application context, used both for the singletons and for the shared preferences the
        // rights test writes.
        _context = RuntimeEnvironment.getApplication();
        ConnectionGlobals.setServerUrl(sServer.getUrl());
    }

    @After
    public void tearDown() {
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void handshakeFailsQuicklyWhenTheServerIsDown_thenSucceedsWhenItIsUp() throws Exception {
        KioskServer stopped = KioskServer.start();
        // Starting and then stopping a server leaves a URL with nothing listening on it, so the
        // handshake meets a closed port.
        stopped.stop();
        ConnectionGlobals.setServerUrl(stopped.getUrl());
        KioskKitController controller = KioskKitController.getInstance(_context);

        long start = System.currentTimeMillis();
        ConnectionError error = handshake(controller);
        assertEquals(ConnectionErrorType.ConnectionCouldNotBeEstablishedError, error.getType());
        // The failure must arrive within 5 s, well under await's 10 s limit, so a slow timeout
        // fails here rather than passing late.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertFalse(controller.isKioskKitControllerInitialized());

        // A later call tries again.
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        // The failed attempt is not kept: the same singleton handshakes again once the URL is
        // restored, and then reports success.
        assertEquals(ConnectionError.NO_ERROR, handshake(controller));
        assertTrue(controller.isKioskKitControllerInitialized());
        // The sharing data comes from the handshake's answer, so it can only be read after a
        // successful handshake.
        SocialSharingData sharing = controller.getSocialSharingData();
        assertTrue(sharing.isApplicationSharingEnabled());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvavan.afdptemplatenextgen",
                sharing.getApplicationUrl(SocialSharingData.ApplicationType.GOOGLE));
    }

    @Test
    public void updateUserRightsKeepsTheRightsTheServerGives() throws Exception {
        // The stand-in's data file gives rights to this device uid.
        _context.getSharedPreferences("kiosk_device_info", Context.MODE_PRIVATE).edit().putString("open_udid", "device-demo").commit();
        assertEquals(ConnectionError.NO_ERROR, handshake(KioskKitController.getInstance(_context)));

        final AtomicReference<Boolean> updated = new AtomicReference<>();
        ConnectionHelper.getInstance(_context).updateUserRights(new UpdateUserRightsListener() {
            @Override
            public void onUserRightsUpdated(boolean success) {
                updated.set(success);
            }
        });
        // If no answer arrives within 10 s, await returns null and unboxing it throws, which fails
        // the test.
        assertTrue(await(updated));
        ConnectionManager connectionManager = ConnectionManager.getInstance(_context);
        // The sets are compared with equals, so the order in which the server lists the ids does
        // not matter.
        assertEquals(new HashSet<>(Arrays.asList("issue-101", "issue-102")), connectionManager.getUserData().getAcquiredIssueIds());
        assertEquals(new HashSet<>(Arrays.asList("title-news")), connectionManager.getUserData().getAcquiredTitleIds());
    }

    @Test
    public void voucherGrantsItsIssueOnce_andServerErrorsReachTheListener() throws Exception {
        KioskKitController controller = KioskKitController.getInstance(_context);
        assertEquals(ConnectionError.NO_ERROR, handshake(controller));

        assertEquals("completed issue-202", useVoucher(controller, "SPRING-GIFT"));
        // A completed voucher also adds its issue to the user's acquired ids.
        assertTrue(ConnectionManager.getInstance(_context).getUserData().getAcquiredIssueIds().contains("issue-202"));

        // Reusing a code, an unknown code and an empty code each reach the failure callback with
        // their own error type.
        assertEquals("failed VoucherAlreadyUsedError", useVoucher(controller, "SPRING-GIFT"));
        assertEquals("failed BadVoucherCodeError", useVoucher(controller, "NO-SUCH-CODE"));
        assertEquals("failed MalformedVoucherError", useVoucher(controller, ""));
    }

    private static ConnectionError handshake(KioskKitController controller) throws InterruptedException {
        final AtomicReference<ConnectionError> result = new AtomicReference<>();
        controller.isInitialized(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError error) {
                // compareAndSet succeeds only while the result is unset, so a second call of the
                // listener fails this assertion.
                assertTrue("called once", result.compareAndSet(null, error));
            }
        });
        return await(result);
    }

    private static String useVoucher(KioskKitController controller, String code) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        controller.useVoucher(code, new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String issueStoreId) {
                // The outcome and its payload are folded into one string, so one assertEquals
                // checks both which callback ran and what it carried.
                result.set("completed " + issueStoreId);
            }

            @Override
            public void onUseVoucherFailed(String issueStoreId, ConnectionError connectionError) {
                result.set("failed " + connectionError.getType());
            }
        });
        return await(result);
    }

    /**
     * Runs the main looper (where answers are delivered) until the reference is set, 10 s at most.
     */
    private static <T> T await(AtomicReference<T> reference) throws InterruptedException {
        // The deadline bounds the wait at 10 s; on timeout the method returns whatever is set,
        // which is null.
        long deadline = System.currentTimeMillis() + 10000;
        while (reference.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their answers between the looper
            // runs.
            Thread.sleep(10);
        }
        return reference.get();
    }
}
