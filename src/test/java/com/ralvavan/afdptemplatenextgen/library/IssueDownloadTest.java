/*
 * Tests the download, reading and streaming of held issues through the library UI, push messages
 * and the detail screen. Each test starts its own kiosk server and opens the home as a given user
 * through LibraryApp.home, waiting with LibraryApp.await. tearDown stops the server and resets the
 * static FORCE_STREAMING. The _reader listener is installed through IssueManagerImpl.initialize in
 * place of the app's reader, so a test only records which issue would be opened. The streaming
 * test skips that call so ReaderActivity itself starts. Content is checked on disk at the folder
 * KioskConstants builds from the zave id.
 */
package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.testutils.LocalHttpServer;
import com.ralvavan.testutils.TestZips;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveFile;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import stubs.kiosk.KioskServer;

/**
 * Downloads of the issues the user holds, their reading and streaming, against the kiosk-server
 * stand-in and its content stand-in (the issue issue-424 of the user reader-one has content).
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTest {

    /**
     * Stands for the reader (not this test's): records the issue it is opened on.
     */
    private final IssueManagerImpl.OnReaderCalledListener _reader = new IssueManagerImpl.OnReaderCalledListener() {
        // Only the issue is kept; awaitReader polls _readIssue until it is no longer null.
        @Override
        public void onReaderCalled(Activity activity, IssueKiosk issue, String additionalURLParameters, String convertingIssuePopUpTitle,
                                   String convertingIssuePopUpMessage, Map<String, Object> selectedItem) {
            _readIssue = issue;
        }
    };

    /**
     * Null until the listener runs; read by awaitReader and by the assertions that follow it.
     */
    private IssueKiosk _readIssue;

    /**
     * Zave id of the local copy of issue-424's content; buildIssueFilePath turns it into the
     * folder where that content is unpacked.
     */
    private static final String ZAVE_ID = "_issue-424_content";

    /**
     * A fresh server for each test, so the failure test can stop it partway through.
     */
    private KioskServer _server;
    private Context _context;

    @Before
    public void setUp() throws Exception {
        _server = KioskServer.start();
        _context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        _server.stop();
        // A static switch, so it is reset after every test, including those that did not set it.
        KioskKitController.FORCE_STREAMING = false;
    }

    @Test
    public void downloadButtonOfACellFetchesTheIssue_andItsIconGoesFromDownloadToDone() throws Exception {
        // The icon's drawable id is kept as the view's tag, and these checks compare that tag; a
        // fresh cell shows the cloud-download icon.
        final IssueCellView cell = firstCell(LibraryApp.home(_server, "reader-one"));
        assertEquals(com.ralvavan.kiosk.R.drawable.ic_cloud_download_white_24dp, cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).getTag());

        cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).performClick();
        // The icon changing to the done drawable marks the end of the download.
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(com.ralvavan.kiosk.R.drawable.ic_cloud_done_white_24dp).equals(cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).getTag());
            }
        });

        File zave = new File(KioskConstants.buildIssueFilePath(_context, ZAVE_ID));
        // The unpacked page must hold the exact served text, which shows the archive was extracted
        // and not only stored.
        assertEquals("Page one of History #24.\n", new String(Files.readAllBytes(new File(zave, "pages/page1.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new ZaveFile(zave.getPath(), null).isDownloaded());
    }

    @Test
    public void failedDownloadsShowTheirError_andLeaveTheIssueDownloadable() throws Exception {
        // the server is gone
        final IssueCellView cell = firstCell(LibraryApp.home(_server, "reader-one"));
        // Stopped after the library has loaded, so only the download request fails.
        _server.stop();
        cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).performClick();
        awaitToast();
        // The format is filled with an empty argument, so only the fixed start of the message is
        // compared, whatever error text follows it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(_context.getString(R.string.issue_download_failed, "")));
        // Lets queued UI updates run before the icon is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(com.ralvavan.kiosk.R.drawable.ic_cloud_download_white_24dp, cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).getTag());
        // A failed download leaves no task for the zave id and nothing marked as downloaded.
        assertEquals(null, ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(ZAVE_ID));
        assertFalse(new ZaveFile(KioskConstants.buildIssueFilePath(_context, ZAVE_ID), null).isDownloaded());

        // a broken zip, whole or part by part
        try (LocalHttpServer content = new LocalHttpServer()) {
            // Drops the last 200 bytes of a valid zip. A zip keeps its central directory at the
            // end, so the truncated archive cannot be read.
            byte[] zip = TestZips.zip(TestZips.entries());
            String url = content.serve("/broken.zip", Arrays.copyOf(zip, zip.length - 200));
            // Both source kinds must fail and stay downloadable.
            for (String kind : Arrays.asList("SINGLE_PART", "MULTI_PART")) {
                ShadowToast.reset();
                // kind.length() gives broken-11 for SINGLE_PART and broken-10 for MULTI_PART, so
                // each kind gets its own issue id.
                IssueKiosk issue = issue("broken-" + kind.length(), url, kind);
                NextGen.getInstance().getKioskKitManagerFactory().getIssueManager().download(issue, "content");
                awaitToast();
                // Rebinds the issue to its stored state before checking that its content source
                // can be downloaded again.
                IssueKioskUtils.bindIssue(_context, issue);
                assertTrue(kind, IssueKioskUtils.isDownloadable(issue.getSourceKiosk("content")));
            }
        }
    }

    @Test
    public void readTapOfALastReadIssueDownloadsIt_thenOpensTheReader() throws Exception {
        NextGenKioskMainActivity home = LibraryApp.home(_server, "reader-one");
        // Puts issue-424 into the reading history so that it shows in the last-read row.
        NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory("issue-424");
        final ViewGroup lastRead = lastReadItems(home);

        lastRead.getChildAt(0).performClick();
        awaitReader();

        assertEquals("issue-424", _readIssue.getId());
        // Opening from the last-read row downloaded the content before the reader was called.
        assertTrue(new ZaveFile(KioskConstants.buildIssueFilePath(_context, ZAVE_ID), null).isDownloaded());
    }

    @Test
    public void forcedStreamingOpensTheIssueInTheReaderWithoutDownloadingIt_andFetchesOnlyTheFilesItReads() throws Exception {
        // Static switch that tearDown resets.
        KioskKitController.FORCE_STREAMING = true;
        final NextGenKioskMainActivity home = LibraryApp.home(_server, "reader-several");
        NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory("issue-101");

        // No initialize with _reader here, so the tap starts the app's ReaderActivity, whose
        // intent is polled below.
        appLastReadItems(home).getChildAt(0).performClick();
        final Intent[] started = new Intent[1];
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(home).getNextStartedActivity();
                return started[0] != null;
            }
        });
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, started[0]).setup().get();
        Pager pager = ((ReaderView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getPager();
        // The first layout element of the current page is an LEImage whose first child is the
        // ImageView; its drawable appears once the image has been fetched.
        final ImageView image = (ImageView) ((LEImage) pager.getCurrentPage().getLayoutContainer().getLayoutElements().get(0)).getChildAt(0);
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertEquals(0, pager.getArticleIndex());
        assertEquals(0, pager.getSpreadIndex());

        // Only the files that the first page reads are fetched, each by a range of the remote zip.
        final File zave = new File(KioskConstants.buildIssueFilePath(_context, "_issue-101_content"));
        // Waits for the page-1 preview file before the folder is listed.
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(zave, "previews/1-1.png").exists();
            }
        });
        // Only parts were fetched, so the issue must not count as downloaded.
        assertFalse(new ZaveFile(zave.getPath(), null).isDownloaded());
        List<String> files = new ArrayList<>();
        for (File file : FileUtils.listFiles(zave, null, true)) {
            // Paths relative to the zave folder, sorted so the comparison does not depend on
            // listing order.
            files.add(zave.toURI().relativize(file.toURI()).getPath());
        }
        Collections.sort(files);
        assertEquals(Arrays.asList(".centralDirectory", ".streamable", "document.json", "images/photo.png", "previews/1-1.png"), files);
        assertFalse(_server.contentRanges().contains(null));
    }

    @Test
    public void pushMessageWithADownloadFetchesTheAnnouncedIssue_andShowsTheMessage() throws Exception {
        LibraryApp.home(_server, "reader-one");
        HashMap<String, String> push = new HashMap<>();
        push.put("message", "History #24 is out");
        push.put("download", "issue-424");
        // HashMap is serializable, so the data map travels as an extra. Its message key is shown
        // as a notification, and its download key names the issue to fetch.
        LocalBroadcastManager.getInstance(_context).sendBroadcast(new Intent(FirebaseUtils.PUSH_INTENT_RECEIVED).putExtra(FirebaseUtils.PUSH_INTENT_DATA, push));

        final File zave = new File(KioskConstants.buildIssueFilePath(_context, ZAVE_ID));
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The downloaded state is read from disk afresh on each poll.
                return new ZaveFile(zave.getPath(), null).isDownloaded();
            }
        });
        assertTrue(new File(zave, "document.txt").exists());
        NotificationManager notifications = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must carry the push message's text.
        assertEquals("History #24 is out", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void detailOfADownloadedIssueSaysRead_whenItsStateIsBoundAfterItShows() throws Exception {
        final IssueCellView cell = firstCell(LibraryApp.home(_server, "reader-one"));
        cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).performClick();
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(com.ralvavan.kiosk.R.drawable.ic_cloud_done_white_24dp).equals(cell.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).getTag());
            }
        });
        // the AsyncTasks (the binds of the download state) wait until the detail shows the issue, then run here
        final List<Runnable> binds = new ArrayList<>();
        // Captures each AsyncTask runnable instead of running it, so the detail first shows its
        // initial state.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable bind) {
                binds.add(bind);
            }
        });
        final NextGenDetailActivity detail = detail("issue-424");
        // Before the captured binds run, the button still reads download.
        assertEquals(_context.getString(R.string.download), stateOf(detail));

        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains the list on each poll, including tasks queued while earlier ones ran,
                // until the state reads read.
                while (!binds.isEmpty()) {
                    binds.remove(0).run();
                }
                return stateOf(detail).equals(_context.getString(R.string.read));
            }
        });
    }

    @Test
    public void readFromTheDetailRecordsTheReadingHistory_thatTheLibraryGetsFromTheServer() throws Exception {
        NextGenKioskMainActivity home = LibraryApp.home(_server, "reader-one");
        // Installs _reader so that tapping the state button records the issue instead of opening
        // the app's reader.
        NextGen.getInstance().getKioskKitManagerFactory().getIssueManager().initialize(_context, _reader, null);
        detail("issue-424").findViewById(R.id.sk_issue_state_button).performClick();
        awaitReader();

        // the device forgets its own copy of the history
        _context.getSharedPreferences("reading_history", Context.MODE_PRIVATE).edit().clear().commit();
        _context.getSharedPreferences("reading_history_sync", Context.MODE_PRIVATE).edit().clear().commit();
        // With both local history files cleared, this title can only come from the reading history
        // the server keeps.
        assertEquals("History Monthly – History #24", ((TextView) lastReadItems(home).getChildAt(0)).getText().toString());
    }

    /**
     * Waits until position 0 is bound as an issue cell showing the download icon, then returns
     * that cell.
     */
    private static IssueCellView firstCell(NextGenKioskMainActivity home) throws Exception {
        final RecyclerView list = (RecyclerView) LibraryApp.library(home).findViewById(com.ralvavan.kiosk.R.id.sk_recyclerview);
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                return first != null && first.itemView instanceof IssueCellView
                        && com.ralvavan.kiosk.R.drawable.ic_cloud_download_white_24dp == (Integer) first.itemView.findViewById(com.ralvavan.kiosk.R.id.item_cell_icon).getTag();
            }
        });
        return (IssueCellView) list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * The last read issues of the library, the reader being this test's.
     */
    private ViewGroup lastReadItems(NextGenKioskMainActivity home) throws Exception {
        // Installs this test's reader before the row is tapped, so taps only record the issue.
        NextGen.getInstance().getKioskKitManagerFactory().getIssueManager().initialize(_context, _reader, null);
        return appLastReadItems(home);
    }

    /**
     * The last read issues of the library, the reader being the app's.
     */
    private static ViewGroup appLastReadItems(NextGenKioskMainActivity home) throws Exception {
        // Position 0 of the library list is a header holding last_read_items; this polls until
        // that group has at least one child.
        final RecyclerView list = (RecyclerView) LibraryApp.library(home).findViewById(com.ralvavan.kiosk.R.id.sk_recyclerview);
        final ViewGroup[] items = new ViewGroup[1];
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
                items[0] = header == null ? null : (ViewGroup) header.itemView.findViewById(R.id.last_read_items);
                return items[0] != null && items[0].getChildCount() > 0;
            }
        });
        return items[0];
    }

    /**
     * Builds an issue from a map in the form the kit model reads. It has one acquired source with
     * id content and the given kind and url, so download(issue, "content") picks that source.
     */
    private static IssueKiosk issue(String id, String url, String kind) {
        Map<String, Object> source = new HashMap<>();
        source.put("id", "content");
        source.put("kind", kind);
        source.put("url", url);
        Map<String, Object> issue = new HashMap<>();
        issue.put("id", id);
        issue.put("name", "Broken");
        issue.put("acquired", true);
        issue.put("sources", Arrays.asList(source));
        return new IssueKiosk(new Issue(issue));
    }

    private static void awaitToast() throws Exception {
        // Returns at once if any toast was shown before, which is why the loop over kinds resets
        // ShadowToast first.
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private void awaitReader() throws Exception {
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _readIssue != null;
            }
        });
    }

    /**
     * The detail of the issue, opened as a tapped issue cell opens it, once it shows the issue.
     */
    private static NextGenDetailActivity detail(String issueId) throws Exception {
        // EXTRA_ITEM_ID names the item, and EXTRA_ITEM_CLASS tells the detail to load it as an
        // Issue.
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(RuntimeEnvironment.getApplication())
                .putExtra("EXTRA_ITEM_ID", issueId).putExtra("EXTRA_ITEM_CLASS", Issue.class);
        final NextGenDetailActivity detail = Robolectric.buildActivity(NextGenDetailActivity.class, intent).setup().get();
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty title is taken as the sign that the detail has loaded the issue.
                return ((TextView) detail.findViewById(R.id.sk_issue_titletext)).length() > 0;
            }
        });
        return detail;
    }

    private static String stateOf(NextGenDetailActivity detail) {
        // The label of the state button reads download or read, depending on the bound state.
        return ((TextView) detail.findViewById(R.id.sk_issue_state_button)).getText().toString();
    }
}
