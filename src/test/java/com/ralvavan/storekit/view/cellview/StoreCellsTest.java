/*
 * Binds the store's issue, title and category cell views to their DTOs. The tests check the texts,
 * the icon and the cover URL each cell asks from the image service. setUp runs
 * NextGenViewInitializer on the application and uses a plain Activity as context. inflate attaches
 * each cell to a FrameLayout parent so its layout params exist, and layOut measures the cell at an
 * exact 308 px width, from which the requested cover size follows. The issue test also marks the
 * issue's file as downloaded, binds it again and polls the main looper until the icon switches to
 * the done drawable, then checks that a tap starts the detail intent.
 */
package com.ralvavan.storekit.view.cellview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.factory.NextGenViewInitializer;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtilsTest;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.zave.ZaveFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The store's cells bound to their models: texts, and the cover asked from the image service at
 * the cover's laid-out size (cells 308 px wide with a 4 px padding: covers 300 px wide).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCellsTest {

    private Context _context;

    @Before
    public void setUp() {
        // as the splash does before any store screen
        new NextGenViewInitializer().initializeViews(RuntimeEnvironment.getApplication());
        // An Activity is used as context so the intent started by a tapped cell is recorded by its
        // shadow.
        _context = Robolectric.setupActivity(Activity.class);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V inflate(int layout) {
        FrameLayout parent = new FrameLayout(_context);
        // Inflating against the parent applies the XML layout params; adding the cell keeps them,
        // which rowCell relies on when it sets a height.
        V cell = (V) LayoutInflater.from(_context).inflate(layout, parent, false);
        parent.addView(cell);
        return cell;
    }

    private static void layOut(View cell, int width, int heightSpec) {
        // The width is always exact; the caller chooses the height spec, and layout uses the
        // measured size.
        cell.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
    }

    private static void layOut(View cell) {
        // An unspecified height lets the cell take its natural height at 308 px wide.
        layOut(cell, 308, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void issueCellShowsNameStateCoverAndFollowsTheDownload() throws Exception {
        IssueKiosk issue = IssueKioskUtilsTest.issue(true);
        IssueCellView<?> cell = inflate(R.layout.sk_cellview_issue);
        ((IssueCellView) cell).updateModel(new StoreKitCellViewDTOBuilder(_context).buildIssueDTO(issue));
        // Laid out after binding; the cover URL is read afterwards, so it follows the laid-out
        // size: 308 - 2 × 4 = 300 px wide, 400 px high.
        layOut(cell);

        assertEquals("News #1", cell._titleTextView.getText().toString());
        assertEquals("Download", cell._subtitleTextView.getText().toString());
        String url = cell._coverAsyncImageView.getRequestedUrl();
        assertTrue(url, url.contains("&width=300&height=400&") && url.contains("ids=cover-issue-1") && url.contains("version=2"));
        assertEquals(View.VISIBLE, cell._iconView.getVisibility());
        // Before the download, the cloud icon is shown at 0.4 alpha.
        assertEquals(0.4F, cell._iconView.getAlpha(), 0.01F);

        // the download ends: the bind of the issue tells the cell, whose icon shows "done"
        String sourceId = IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT).getId();
        // The file is marked downloaded under the path built from the issue's best content source,
        // which the bind below then finds.
        new ZaveFile(KioskConstants.buildIssueFilePath(_context, IssueKioskUtils.getZaveId(issue, sourceId)), null).markAsDownloaded();
        IssueKioskUtils.asyncBindIssue(_context, issue);
        // The bind is asynchronous: up to 200 rounds of a 10 ms sleep and a main looper idle,
        // about 2 s, until the icon's tag holds the done drawable.
        for (int i = 0; i < 200 && !Integer.valueOf(R.drawable.ic_cloud_done_white_24dp).equals(cell._iconView.getTag()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The tag carries the drawable's resource id, so the check compares ids rather than
        // drawables.
        assertEquals(R.drawable.ic_cloud_done_white_24dp, cell._iconView.getTag());
        assertEquals(1F, cell._iconView.getAlpha(), 0.01F);

        // a tap opens the issue's detail
        cell.performClick();
        // The click is recorded on the activity's shadow, and the intent carries the issue id and
        // the Issue class.
        Intent detail = shadowOf((Activity) _context).getNextStartedActivity();
        assertEquals("issue-1", detail.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(Issue.class, detail.getSerializableExtra("EXTRA_ITEM_CLASS"));
    }

    @Test
    public void aRecycledIssueCellShowsNoStateOfItsEarlierIssue() {
        IssueCellView<?> cell = inflate(R.layout.sk_cellview_issue);
        ((IssueCellView) cell).updateModel(new StoreKitCellViewDTOBuilder(_context).buildIssueDTO(IssueKioskUtilsTest.issue(true)));
        assertEquals("Download", cell._subtitleTextView.getText().toString());

        // bought, but with no source to read: no state
        IssueKiosk sourceless = new IssueKiosk(new Issue(JsonUtils.dictionaryWithJsonString("{\"id\":\"issue-2\",\"name\":\"News #2\",\"acquired\":true}")));
        ((IssueCellView) cell).updateModel(new StoreKitCellViewDTOBuilder(_context).buildIssueDTO(sourceless));
        assertEquals("News #2", cell._titleTextView.getText().toString());
        // The bound cell shows an empty subtitle, so the earlier issue's "Download" text does not
        // survive the rebinding.
        assertEquals("", cell._subtitleTextView.getText().toString());
    }

    @Test
    public void titleCellShowsNameCreationDateAndCover() {
        // The expected subtitle is produced with StoreKitDateFormat for the same context, so it
        // follows the context's locale instead of a fixed string.
        Date creation = new Date(1704412800000L);
        TitleCellView<TitleCellViewDTO> cell = inflate(R.layout.sk_cellview_title);
        // A ratio of 0.75 gives the 300 px wide cover a height of 300 / 0.75 = 400.
        cell.updateModel(new TitleCellViewDTO("title-news", "News", creation, Collections.singletonList("cover-issue-103"), 0.75F));
        layOut(cell);

        assertEquals("News", cell._titleTextView.getText().toString());
        assertEquals(StoreKitDateFormat.customFormat(_context, creation), cell._subtitleTextView.getText().toString());
        String url = cell._coverAsyncImageView.getRequestedUrl();
        assertTrue(url, url.contains("&width=300&height=400&") && url.contains("ids=cover-issue-103"));
    }

    @Test
    public void categoryCellShowsNameOverItsImagesAndFillsTheHeightOfARow() {
        CategoryCellView cell = inflate(R.layout.sk_cellview_category);
        cell.updateModel(new CategoryCellViewDTO("cat-news", "News", Arrays.asList("cover-a", "cover-b"), 1F));
        layOut(cell);

        assertEquals("News", cell._titleTextView.getText().toString());
        assertEquals(View.GONE, cell._subtitleTextView.getVisibility());
        String url = cell._coverAsyncImageView.getRequestedUrl();
        // At ratio 1 the 300 px cover is 300 high, and both image ids go into one URL.
        assertTrue(url, url.contains("&width=300&height=300&") && url.contains("cover-a") && url.contains("cover-b"));

        // a row 248 px high: the cover takes the height above the title (248 - 8 - 36) and its
        // width follows at the ratio
        CategoryCellView rowCell = inflate(R.layout.sk_cellview_category);
        // Set before layout; this works only because inflate attached the cell, so its layout
        // params exist.
        rowCell.getLayoutParams().height = 248;
        rowCell.updateModel(new CategoryCellViewDTO("cat-news", "News", Arrays.asList("cover-a", "cover-b"), 1F));
        // With the height exact, the cover's height sets its size instead of the 308 px width, so
        // at ratio 1 the width also becomes 204 instead of 300.
        layOut(rowCell, 308, View.MeasureSpec.makeMeasureSpec(248, View.MeasureSpec.EXACTLY));
        url = rowCell._coverAsyncImageView.getRequestedUrl();
        assertTrue(url, url.contains("&width=204&height=204&"));
    }
}
