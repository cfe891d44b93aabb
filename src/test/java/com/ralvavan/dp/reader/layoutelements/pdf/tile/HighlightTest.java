/*
 * Checks that a DocumentPage over a PDF the library refuses still reports initialization, and that
 * highlightText asks the library again only for non-empty text. Refused opens are counted from
 * Debug log lines that start with the PDF path and a space. await idles the main looper until the
 * callbacks being waited on have run. The open and refresh counters are compared after each
 * highlight call, to show which calls reached the library.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Highlighting a text on a PDF page asks the SDK for the text's places, which a locked library
 * refuses; an empty text clears the highlights without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {

    /**
     * Resolved against the working directory the tests run in.
     */
    private static final String PDF = new File("stubs/server/kiosk/issues/issue-101/pdf/page2.pdf").getAbsolutePath();

    /**
     * Counts DEBUG-level entries under tag "Debug" that start with the path plus a space. The
     * space keeps longer paths sharing this prefix out of the count.
     */
    private static int refusedOpens() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Debug")) {
            count += item.type == Log.DEBUG && item.msg.startsWith(PDF + " ") ? 1 : 0;
        }
        return count;
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms on each pass, so it waits
     * about 5 s at most. It returns without failing if the condition never holds, leaving the
     * following assertions to catch that.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void highlightEndsAtTheRefusal_andAnEmptyTextClearsWithoutAskingTheSdk() throws Exception {
        final AtomicInteger initialized = new AtomicInteger();
        DocumentPage page = new DocumentPage(new View(RuntimeEnvironment.getApplication()), PDF, 0, new Constants.Rect(0, 0, 1, 1), 320, null,
                new DocumentPage.OnInitializedListener() {
                    @Override
                    public void onInitialized(DocumentPage documentPage) {
                        initialized.incrementAndGet();
                    }
                });
        // The initialized listener fires even though the page ends up not initialized.
        await(() -> initialized.get() == 1);
        assertFalse(page.isInitialized());
        assertEquals(1, refusedOpens());

        final AtomicInteger refreshed = new AtomicInteger();
        page.onRefreshed(new EventListener<Void>() {
            @Override
            public void onNotify(Object sender, Void message) {
                refreshed.incrementAndGet();
            }
        });
        page.highlightText("ocean");
        // The refresh arrives only after a second refused open.
        await(() -> refreshed.get() == 1);
        assertEquals(1, refreshed.get());
        assertEquals(2, refusedOpens());

        // An empty text refreshes before highlightText returns, so the count reaches 2 without
        // awaiting and no new open is logged.
        page.highlightText("");
        assertEquals(2, refreshed.get());
        assertEquals(2, refusedOpens());
    }
}
