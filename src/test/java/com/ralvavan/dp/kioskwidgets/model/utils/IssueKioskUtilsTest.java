/*
 * Checks IssueKioskUtils' state label and its choice of source on an IssueKiosk built from
 * ISSUE_JSON, with the acquired flag filled in by String.format. Tests change three static
 * switches: the target smallest width, FORCE_STREAMING and MULTI_PART_ACCESS. tearDown puts them
 * back to -1, false and true, so no test depends on the order in which tests run.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.zave.ZaveFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The issue rules the store and library rest on: the state shown for an issue, and which of its
 * sources is read or downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueKioskUtilsTest {

    /**
     * A bought issue with a phone and a tablet edition, a multi-part edition and a preview.
     */
    public static final String ISSUE_JSON = "{\"id\":\"issue-1\",\"name\":\"News #1\",\"price\":\"2,99 €\",\"acquired\":%s,"
            + "\"coverIds\":[\"cover-issue-1\"],\"version\":2,\"sources\":["
            + "{\"id\":\"s-phone\",\"type\":\"CONTENT\",\"screenSize\":320,\"resolution\":\"768x1024\"},"
            + "{\"id\":\"s-tablet\",\"type\":\"CONTENT\",\"screenSize\":600,\"resolution\":\"1536x2048\"},"
            + "{\"id\":\"s-parts\",\"type\":\"CONTENT\",\"kind\":\"MULTI_PART\",\"screenSize\":720,\"resolution\":\"1536x2048\"},"
            + "{\"id\":\"s-preview\",\"type\":\"PREVIEW\",\"screenSize\":320}]}";

    private Context _context;

    public static IssueKiosk issue(boolean acquired) {
        // The %s becomes the bare literal true or false, which gives a JSON boolean rather than a
        // string.
        return new IssueKiosk(new Issue(JsonUtils.dictionaryWithJsonString(String.format(ISSUE_JSON, acquired))));
    }

    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Statics outlive the test, so a change that is not reset here would leak into any later
        // test in the same JVM.
        IssueKioskUtils._targetSmallestWidthWithDPCategory = -1;
        KioskKitController.FORCE_STREAMING = false;
        KioskKitController.MULTI_PART_ACCESS = true;
    }

    @Test
    public void stateIsThePriceUntilBoughtThenDownloadThenReadOnceTheFilesAreThere() {
        IssueKiosk notBought = issue(false);
        // Before purchase, the state label is the issue's price string as it appears in the JSON.
        assertEquals("2,99 €", IssueKioskUtils.getIssueState(_context, notBought, IssueKioskUtils.getBestSource(_context, notBought, SourceInfo.SourceType.CONTENT)));

        IssueKiosk bought = issue(true);
        // The issue is bound before its state is read, and bound again after the file changes so
        // the new state is picked up.
        IssueKioskUtils.bindIssue(_context, bought);
        SourceKiosk source = IssueKioskUtils.getBestSource(_context, bought, SourceInfo.SourceType.CONTENT);
        assertEquals("Download", IssueKioskUtils.getIssueState(_context, bought, source));
        assertTrue(IssueKioskUtils.isDownloadable(source));

        // The file path is built from the issue and the chosen source's id, so the mark matches
        // only that source's download.
        new ZaveFile(KioskConstants.buildIssueFilePath(_context, IssueKioskUtils.getZaveId(bought, source.getId())), null).markAsDownloaded();
        IssueKioskUtils.bindIssue(_context, bought);
        assertEquals("Read", IssueKioskUtils.getIssueState(_context, bought, source));
        assertTrue(IssueKioskUtils.isDownloaded(source));
        assertFalse(IssueKioskUtils.isDownloadable(source));
        assertTrue(bought.isBinded());
    }

    @Test
    public void bestSourceFitsTheScreenAndType() {
        IssueKiosk issue = issue(true);
        // the default test device is a phone (smallest width 320 dp)
        assertEquals("s-phone", IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT).getId());
        // Only one source has the type PREVIEW, so it is chosen whatever the screen.
        assertEquals("s-preview", IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.PREVIEW).getId());

        // a tablet takes the widest edition not wider than its screen; multi-part ones only with access
        IssueKioskUtils._targetSmallestWidthWithDPCategory = 720;
        // At 720 dp, s-parts (720) wins over s-tablet (600) as the widest that fits; with
        // multi-part access off it is skipped and s-tablet is next.
        assertEquals("s-parts", IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT).getId());
        KioskKitController.MULTI_PART_ACCESS = false;
        assertEquals("s-tablet", IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT).getId());

        // forced streaming takes a single-part content source whatever the screen
        KioskKitController.MULTI_PART_ACCESS = true;
        KioskKitController.FORCE_STREAMING = true;
        // Only the kind is asserted, since s-phone and s-tablet are both single-part.
        assertEquals(SourceInfo.SourceKind.SINGLE_PART, IssueKioskUtils.getBestSource(_context, issue, SourceInfo.SourceType.CONTENT).getKind());

        // An issue built from null JSON has no sources to choose from, so no source is returned.
        assertNull(IssueKioskUtils.getBestSource(_context, new IssueKiosk(new Issue(null)), SourceInfo.SourceType.CONTENT));
    }
}
