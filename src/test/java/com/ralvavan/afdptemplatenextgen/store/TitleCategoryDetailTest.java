/*
 * Drives the store's title and category detail screens end to end against a KioskServer that the
 * whole class shares. The home screen is started and its list widgets awaited, then a title cell
 * and a category cell are tapped. The intent each tap records is replayed into a built
 * NextGenDetailActivity. The helpers read a detail screen by position: each section's child 1 is
 * the RecyclerView of its cells, and the item's own cell is child 0 of sk_detail_item. The test
 * sets the server URL itself, and tearDown clears it after pending work settles.
 */
package com.ralvavan.afdptemplatenextgen.store;

import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.await;
import static com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragmentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;
import com.ralvavan.storekit.view.cellview.CategoryCellView;
import com.ralvavan.storekit.view.cellview.TitleCellView;
import com.ralvavan.storekit.view.widget.StoreKitListWidgetView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.kiosk.KioskServer;

/**
 * The details of a title and of a category as the store's cells open them, against the
 * kiosk-server stand-in: the item's cell, then the cells of its issues, titles and sub-categories,
 * which open their own details.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleCategoryDetailTest {

    /**
     * Started once in startServer and stopped in stopServer; each test points ConnectionGlobals at
     * its URL.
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
        // Settling first lets work still queued by the test run out before the server URL is
        // cleared under it.
        NextGenStitchKioskFragmentTest.settle();
        ConnectionGlobals.setServerUrl(null);
    }

    @Test
    public void titleAndCategoryCellsOpenTheirDetails_whoseCellsOpenTheirOwn() throws Exception {
        // Set before startHome, so the home screen's first requests already go to this server.
        ConnectionGlobals.setServerUrl(sServer.getUrl());
        NextGenKioskMainActivity home = NextGenStitchKioskFragmentTest.startHome();
        RecyclerView store = NextGenStitchKioskFragmentTest.awaitWidgets((NextGenStitchKioskFragment) NextGenStitchKioskFragmentTest.content(home));
        // Adapter positions 3 and 4 are where the home served by this server puts its titles and
        // categories widgets; moving them in the home data breaks these casts.
        final StoreKitListWidgetView titles = (StoreKitListWidgetView) store.findViewHolderForAdapterPosition(3).itemView;
        final StoreKitListWidgetView categories = (StoreKitListWidgetView) store.findViewHolderForAdapterPosition(4).itemView;
        // The widgets fill their items asynchronously; three apiece is what the server holds.
        await(() -> titles.getItems().size() == 3 && categories.getItems().size() == 3);
        // An exact 1080x20000 layout gives the RecyclerView room to bind views for its lower
        // positions, so find can reach cells inside these widgets.
        layOut(store);

        // the title "Daily News": its cell, then its issues, newest first
        final NextGenDetailActivity title = open(home, find(titles, TitleCellView.class));
        assertTrue(title.getSupportFragmentManager().findFragmentById(R.id.detail_content) instanceof StoreKitTitleFragment);
        // The issues section loads after the screen starts, so the test waits for its adapter
        // before reading any cell.
        await(() -> count(title, R.id.sk_detail_issues) == 3);
        assertEquals("Daily News", text(item(title)));
        assertEquals(Arrays.asList("News #103", "News #102", "News #101"), cells(title, R.id.sk_detail_issues));
        item(title).performClick();
        // Tapping the item's own cell on its detail screen starts no activity; only the section
        // cells navigate.
        assertNull(shadowOf(title).getNextStartedActivity());
        Intent issue = tap(cell(title, R.id.sk_detail_issues, 0));
        assertEquals("issue-103", issue.getStringExtra("EXTRA_ITEM_ID"));
        // The intent names the item by its id and by its model class, Issue for an issue cell.
        assertEquals(Issue.class, issue.getSerializableExtra("EXTRA_ITEM_CLASS"));

        // the category "News": its issues, its title and its sub-category
        final NextGenDetailActivity news = open(home, find(categories, CategoryCellView.class));
        assertTrue(news.getSupportFragmentManager().findFragmentById(R.id.detail_content) instanceof StoreKitCategoryFragment);
        // Each section loads on its own, so the test waits for all three before reading any of
        // them.
        await(() -> count(news, R.id.sk_detail_issues) == 3 && count(news, R.id.sk_detail_titles) == 1
                && count(news, R.id.sk_detail_sub_categories) == 1);
        assertEquals("News", text(item(news)));
        assertEquals(Arrays.asList("News #103", "News #102", "News #101"), cells(news, R.id.sk_detail_issues));
        assertEquals(Arrays.asList("Daily News"), cells(news, R.id.sk_detail_titles));
        assertEquals(Arrays.asList("Sport"), cells(news, R.id.sk_detail_sub_categories));
        // This intent is kept and reused later with a different id to open another title.
        Intent dailyNews = tap(cell(news, R.id.sk_detail_titles, 0));
        assertEquals("title-news", dailyNews.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Title.class, dailyNews.getSerializableExtra("EXTRA_ITEM_CLASS"));

        // its sub-category "Sport" opens the detail of that category
        final NextGenDetailActivity sport = open(news, cell(news, R.id.sk_detail_sub_categories, 0));
        await(() -> count(sport, R.id.sk_detail_titles) == 1 && count(sport, R.id.sk_detail_issues) == 2);
        assertEquals("Sport", text(item(sport)));
        assertEquals(Arrays.asList("Sport #2", "Sport #1"), cells(sport, R.id.sk_detail_issues));
        assertEquals(Arrays.asList("Sport Weekly"), cells(sport, R.id.sk_detail_titles));
        // A category with no sub-categories hides that section instead of showing it empty.
        assertEquals(View.GONE, sport.findViewById(R.id.sk_detail_sub_categories).getVisibility());

        // a title whose issues take many rows: the grid shows them all in the page's one scroll
        dailyNews.putExtra("EXTRA_ITEM_ID", "title-history");
        final NextGenDetailActivity history = Robolectric.buildActivity(NextGenDetailActivity.class, dailyNews).setup().get();
        await(() -> count(history, R.id.sk_detail_issues) == 24);
        List<String> issues = cells(history, R.id.sk_detail_issues);
        // Newest first: the first cell is #24 and the last is #1, so all 24 are present and in
        // order.
        assertEquals(Arrays.asList("History #24", "History #1"), Arrays.asList(issues.get(0), issues.get(23)));
    }

    private static Intent tap(View cell) {
        cell.performClick();
        // The intent is read from the cell's own context, the screen that holds it; the result is
        // null if the click started nothing.
        return shadowOf((Activity) cell.getContext()).getNextStartedActivity();
    }

    /**
     * Taps the cell and starts the detail screen that it asks for.
     */
    private static NextGenDetailActivity open(Activity screen, View cell) {
        cell.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // setup takes the activity through create to resume, so its detail fragment is attached
        // before the caller checks it.
        return Robolectric.buildActivity(NextGenDetailActivity.class, detail).setup().get();
    }

    private static View item(Activity detail) {
        return ((ViewGroup) detail.findViewById(R.id.sk_detail_item)).getChildAt(0);
    }

    private static View cell(Activity detail, int section, int position) {
        // The position indexes laid-out children, which matches the adapter position only while
        // every cell has a view, as cells asserts.
        return ((ViewGroup) ((ViewGroup) detail.findViewById(section)).getChildAt(1)).getChildAt(position);
    }

    private static int count(Activity detail, int section) {
        RecyclerView.Adapter<?> cells = ((RecyclerView) ((ViewGroup) detail.findViewById(section)).getChildAt(1)).getAdapter();
        // Returns 0 while the section has no adapter yet, so an await on the count does not throw
        // before the section loads.
        return cells == null ? 0 : cells.getItemCount();
    }

    /**
     * The names on the cells of a section, once the screen is laid out at the device's size, where
     * the section's grid holds every cell and is as tall as its rows.
     */
    private static List<String> cells(Activity detail, int section) throws Exception {
        NextGenStitchKioskFragmentTest.settle();
        RecyclerView cells = (RecyclerView) ((ViewGroup) detail.findViewById(section)).getChildAt(1);
        // Checks that the window has the display's full height, so the checks that follow test
        // layout at device size and not on an unmeasured screen.
        assertEquals(detail.getResources().getDisplayMetrics().heightPixels, detail.getWindow().getDecorView().getHeight());
        // Every item has a child view, so the grid is not recycling rows off screen.
        assertEquals(cells.getAdapter().getItemCount(), cells.getChildCount());
        List<String> names = new ArrayList<>();
        int bottom = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            names.add(text(cells.getChildAt(i)));
            bottom = Math.max(bottom, cells.getChildAt(i).getBottom());
        }
        // The grid is exactly as tall as its lowest cell plus its bottom padding, so it wraps its
        // rows and the page scrolls instead of the grid.
        assertEquals(bottom + cells.getPaddingBottom(), cells.getHeight());
        return names;
    }

    private static String text(View cell) {
        return ((TextView) cell.findViewById(R.id.item_cell_view_tv)).getText().toString();
    }

    private static void layOut(View view) {
        // Width and height are both exact, so the list cannot shrink to its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }
}
