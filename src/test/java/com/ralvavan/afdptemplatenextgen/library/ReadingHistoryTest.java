package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The reading history kept as per-user data on the kiosk-server stand-in (type readingHistory,
 * under "issues"): what a device writes, another device of the user reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryTest {

    private KioskServer _server;
    private ReadingHistoryService _history;

    @Before
    public void setUp() throws Exception {
        _server = KioskServer.start();
        // The history is kept per user, so a session as reader-one comes first.
        LibraryApp.home(_server, "reader-one");
        _history = NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void historyIsWrittenThenReadBackAllSinceOrByKeys_andItsOldestDeleted() throws Exception {
        _history.saveReadingHistory("issue-401");
        Thread.sleep(5);
        _history.saveReadingHistory("issue-402");

        // a new device of the user: everything, the last read first
        assertIdsOnADevice(true, "issue-402", "issue-401");

        // only what was written since the device's last look
        Thread.sleep(5);
        _history.saveReadingHistory("issue-403");
        // Only issue-403 comes back, because the time of the last look was kept.
        assertIdsOnADevice(false, "issue-403");

        // the dates of some issues, from the server when the device has none
        assertEquals(Arrays.asList("issue-401", "issue-403"), new ArrayList<>(history("issue-401", "issue-403", "issue-999").keySet()));

        // past the history's size, the oldest issue the device knows is deleted
        List<String> expected = new ArrayList<>();
        // Twelve issues are read in all but eleven are expected: here the history holds eleven,
        // and issue-401, the oldest, is dropped.
        for (int issue = 404; issue <= 412; issue++) {
            Thread.sleep(2);
            _history.saveReadingHistory("issue-" + issue);
            // Newest first, so each one goes to the front.
            expected.add(0, "issue-" + issue);
        }
        expected.addAll(Arrays.asList("issue-403", "issue-402"));
        assertIdsOnADevice(true, expected.toArray(new String[0]));
    }

    /**
     * The ids a device that lost its copy (and when it last looked at the server) reads; asked
     * again until they are the expected ones, since the writes reach the server in no set order.
     */
    private void assertIdsOnADevice(boolean lastLookToo, String... expected) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        List<String> ids;
        do {
            // Cleared on each try so every read goes back to the server.
            forget(lastLookToo);
            ids = ids();
        } while (!ids.equals(Arrays.asList(expected)) && System.currentTimeMillis() < deadline);
        // After the deadline this fails showing the last ids read.
        assertEquals(Arrays.asList(expected), ids);
    }

    private static void forget(boolean lastLookToo) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("reading_history", Context.MODE_PRIVATE).edit().clear().commit();
        if (lastLookToo) {
            context.getSharedPreferences("reading_history_sync", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private List<String> ids() throws Exception {
        final List<List<String>> answer = new ArrayList<>();
        _history.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
            @Override
            public void onIdsRetrieved(List<String> issueIds) {
                answer.add(issueIds);
            }
        });
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answer.isEmpty();
            }
        });
        // Only the first answer is used.
        return answer.get(0);
    }

    private Map<String, String> history(String... issueIds) throws Exception {
        final List<Map<String, String>> answer = new ArrayList<>();
        _history.getReadingHistory(Arrays.asList(issueIds), new ReadingHistoryService.OnHistoryRetrieveListener() {
            @Override
            public void onHistoryRetrieved(Map<String, String> history) {
                // The copy is sorted so the comparison does not depend on the order of the map
                // received.
                answer.add(new TreeMap<>(history));
            }
        });
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answer.isEmpty();
            }
        });
        return answer.get(0);
    }
}
