package com.ralvavan.afdptemplatenextgen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.data.StoreKitItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.kiosk.KioskServer;

/**
 * The Library entry of the home against the kiosk-server stand-in, for users with purchases of
 * several titles, of one title, or none.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    private KioskServer _server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so no user's purchases or history leak
        // between tests.
        _server = KioskServer.start();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void purchasesOfSeveralTitlesShowTheTitlesByName_andATitleItsIssues() throws Exception {
        // Waits for two rows bound; the first title's row is tapped next, and its issues replace
        // the titles asynchronously.
        final RecyclerView list = list(LibraryApp.library(LibraryApp.home(_server, "reader-several")), 2);

        assertEquals(Arrays.asList(10, 11), types(list));
        assertEquals("Daily News", text(list, 0, R.id.library_title_name));
        assertEquals("Sport Weekly", text(list, 1, R.id.library_title_name));

        // a title shows its issues
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 1 must also be bound, because text() reads its view holder without a
                // null check.
                return types(list).equals(Arrays.asList(52, 52)) && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertEquals("News #102", text(list, 0, com.ralvavan.kiosk.R.id.item_cell_view_tv));
        assertEquals("News #101", text(list, 1, com.ralvavan.kiosk.R.id.item_cell_view_tv));
    }

    @Test
    public void purchasesOfOneTitleShowItsIssuesNewestFirst_andTheNextPageOnScroll() throws Exception {
        final RecyclerView list = list(LibraryApp.library(LibraryApp.home(_server, "reader-one")), 1);
        // Captured before scrolling so the wait below can tell when the next page has been
        // appended.
        final int firstPage = list.getAdapter().getItemCount();

        // The first page must be shorter than this user's 24 issues, or no next page would ever
        // load.
        assertTrue(firstPage < 24);
        assertEquals(52, list.getAdapter().getItemViewType(0));
        assertEquals("History #24", text(list, 0, com.ralvavan.kiosk.R.id.item_cell_view_tv));
        assertEquals("History #23", text(list, 1, com.ralvavan.kiosk.R.id.item_cell_view_tv));

        // Scrolls far past the end to reach the last row and trigger loading the next page.
        list.scrollBy(0, 100000);
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > firstPage;
            }
        });
        // The count is capped at 24: a first page of 10 gives 20, a first page of 15 gives min(24,
        // 30) = 24.
        assertEquals(Math.min(24, 2 * firstPage), list.getAdapter().getItemCount());
    }

    @Test
    public void noPurchaseShowsTheNoContentText() throws Exception {
        RecyclerView list = list(LibraryApp.library(LibraryApp.home(_server, "reader-none")), 1);

        assertEquals(Arrays.asList(4), types(list));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.afsmt_empty_purchased_content),
                text(list, 0, com.ralvavan.stitch.presentation.R.id.no_content_text));
    }

    @Test
    public void lastReadHeaderListsTheLastReadIssues_anIssueOfNoTitleByItsName() throws Exception {
        NextGenKioskMainActivity home = LibraryApp.home(_server, "reader-one");
        NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory("issue-402");
        // The short sleeps give each save a distinct time, so the header's newest-first order is
        // fixed: 901, then 424, then 402.
        Thread.sleep(5);
        NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory("issue-424");
        Thread.sleep(5);
        NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory("issue-901");
        final RecyclerView list = list(LibraryApp.library(home), 2);
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The header row may first appear without its items, so both its view type and its
                // three children are awaited; items() returns null until it is bound.
                return list.getAdapter().getItemViewType(0) == 3 && items(list) != null && items(list).getChildCount() == 3;
            }
        });

        assertEquals("Summer special", ((TextView) items(list).getChildAt(0)).getText().toString());
        // Expected text is the title name and the issue name; issue-901 has no title and shows its
        // name alone.
        assertEquals("History Monthly – History #24", ((TextView) items(list).getChildAt(1)).getText().toString());
        assertEquals("History Monthly – History #2", ((TextView) items(list).getChildAt(2)).getText().toString());
    }

    /**
     * Back online, the pages loaded before are loaded again one after the other, and the list is
     * told once, with the server's answer.
     */
    @Test
    public void backOnlineThePagesLoadedBeforeAreLoadedAgain_andTheListToldOnce() throws Exception {
        LibraryApp.home(_server, "reader-one");
        LibraryControllerInterface controller = NextGen.getInstance().getKioskControllerFactory().getLibraryController(RuntimeEnvironment.getApplication());
        // A first load online, so the controller has a page loaded before the connection drops.
        pageFlags(controller);
        setOnline(false);
        // A load while offline; it still waits for an answer with bit 2 set before returning.
        pageFlags(controller);
        setOnline(true);

        // The load after reconnecting collects exactly one answer, with no earlier bit-2-less
        // answer before it.
        assertEquals(Arrays.asList(2 | 0x20000), pageFlags(controller));
    }

    @Test
    public void aSecondLoadGetsTheCachedAnswerFirstThenTheServerOne() throws Exception {
        LibraryApp.home(_server, "reader-one");
        // A first load gets a single answer; the second, below, gets two.
        assertEquals(Arrays.asList(2 | 0x20000), pageFlags());
        // the cached page has items, so more may come; the server says so too
        assertEquals(Arrays.asList(1 | 0x10000 | 0x20000, 2 | 0x20000), pageFlags());

        // The titles follow the same pattern of one answer, then two, without the 0x20000 bit.
        assertEquals(Arrays.asList(2), titleFlags());
        assertEquals(Arrays.asList(1 | 0x10000, 2), titleFlags());
    }

    /**
     * The flags of the answers to the first page of the purchased issues, for a new library list.
     */
    private static List<Integer> pageFlags() throws Exception {
        return pageFlags(NextGen.getInstance().getKioskControllerFactory().getLibraryController(RuntimeEnvironment.getApplication()));
    }

    /**
     * The flags of the answers to the next page of the purchased issues, for that library list.
     */
    private static List<Integer> pageFlags(LibraryControllerInterface controller) throws Exception {
        final List<Integer> flags = new ArrayList<>();
        // Asks for the next page of title-history on the controller given; every answer's
        // requesterId is appended in arrival order.
        controller.getNextPage("title-history", 6, new LibraryControllerInterface.PaginatedListener() {
            @Override
            public void onIssueListGot(List<StoreKitItem> list, int requesterId, ConnectionError connectionError) {
                flags.add(requesterId);
            }

            @Override
            public void onMoreToLoadChanged(boolean moreToLoad) {
            }
        });
        // The list is only filled from callbacks, so its contents are read after the looper has
        // been run until the final answer.
        return awaitServerAnswer(flags);
    }

    private static List<Integer> titleFlags() throws Exception {
        final List<Integer> flags = new ArrayList<>();
        NextGen.getInstance().getKioskControllerFactory().getLibraryController(RuntimeEnvironment.getApplication())
                .getAllTitles(new TitlesControllerInterface.TitleControllerListener() {
                    @Override
                    public void onAllTitlesGot(List<Title> titles, int params, ConnectionError e) {
                        // The params of each answer are collected the same way as the page flags.
                        flags.add(params);
                    }
                });
        return awaitServerAnswer(flags);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Detailed state and state are set together and the network is marked available, so the
        // connectivity manager reports either fully connected or fully disconnected Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static List<Integer> awaitServerAnswer(final List<Integer> flags) throws Exception {
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the last answer is checked, so the wait ends at the first answer with bit 2
                // set; answers before it are returned as well.
                return !flags.isEmpty() && (flags.get(flags.size() - 1) & 2) != 0;
            }
        });
        return flags;
    }

    /**
     * The list of the library once it shows at least that many items.
     */
    private static RecyclerView list(LibraryListView library, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) library.findViewById(com.ralvavan.kiosk.R.id.sk_recyclerview);
        LibraryApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count can grow before layout binds the rows, so the holder at count
                // - 1 is awaited too; text() would fail on an unbound position.
                return list.getAdapter().getItemCount() >= count && list.findViewHolderForAdapterPosition(count - 1) != null;
            }
        });
        return list;
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        // Covers every adapter position, bound or not, so the whole list's view types can be
        // compared at once.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    private static String text(RecyclerView list, int position, int id) {
        // The caller must have waited until this position is bound;
        // findViewHolderForAdapterPosition gives null otherwise.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static ViewGroup items(RecyclerView list) {
        RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
        // Null when the header is not bound yet, which lets await conditions retry instead of
        // failing.
        return header == null ? null : (ViewGroup) header.itemView.findViewById(R.id.last_read_items);
    }
}
