/*
 * Runs HttpDownloadUtils, OkHttpDownloadUtils and OkHttpZipFileDownloader against a
 * LocalHttpServer serving a plain file and a zip built from TestZips.entries. The test checks the
 * files on disk and what a recording ProgressListener received. Each downloader gets a progress
 * refresh delay of -1 before downloading. The zip downloader is also run against a response
 * without Content-Length, where no percentage may go negative.
 */
package com.ralvavan.framework.utils.net;

import com.ralvavan.testutils.LocalHttpServer;
import com.ralvavan.testutils.TestZips;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadersTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private LocalHttpServer _server;
    private Map<String, byte[]> _entries;
    private byte[] _plain;
    private Progress _progress = new Progress();

    @Before
    public void setUp() throws IOException {
        // Registers 1 << 20 total, free and available blocks for the root path, so storage space
        // queries see room for the downloads.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        _server = new LocalHttpServer();
        _entries = TestZips.entries();
        // 70,000 bytes of test content for the plain download.
        _plain = TestZips.bytes(70_000, 3);
    }

    @After
    public void tearDown() {
        _server.close();
    }

    @Test
    public void httpDownloadUtilsFetchesAFileAndExtractsAZip() throws Exception {
        HttpDownloadUtils downloader = new HttpDownloadUtils();
        downloader.PROGRESS_REFRESH_MIN_DELAY = -1;
        fetchFileAndZip(downloader);
    }

    @Test
    public void okHttpDownloadUtilsFetchesAFileAndExtractsAZip() throws Exception {
        OkHttpDownloadUtils downloader = new OkHttpDownloadUtils();
        downloader.PROGRESS_REFRESH_MIN_DELAY = -1;
        fetchFileAndZip(downloader);
    }

    /** A file that is not a zip is saved whole, from its first byte, although auto-extract is on. */
    private void fetchFileAndZip(BaseHttpFileDownloader downloader) throws Exception {
        downloader.addProgressListener(_progress);
        String localPath = _tmp.getRoot().getPath();

        // With a null name, the file keeps the name from the URL, plain.bin.
        downloader.downloadFile(_server.serve("/plain.bin", _plain), localPath, null);
        assertArrayEquals(_plain, Files.readAllBytes(new File(localPath, "plain.bin").toPath()));
        // onStart receives the full length of the plain file.
        assertEquals(Long.valueOf(_plain.length), _progress.starts.get(0));
        // The last reported percentage is exactly 100.
        assertEquals(100f, _progress.last(), 0f);
        assertTrue(_progress.success);

        // The zip is extracted into a folder named "issue" under the same local path.
        downloader.downloadFile(_server.serve("/issue.zip", TestZips.zip(_entries)), localPath, "issue");
        assertExtracted(new File(localPath, "issue"));
        assertTrue(_progress.success);
        // the hidden temp files are gone
        assertArrayEquals(new String[]{"issue", "plain.bin"}, sortedNames(_tmp.getRoot()));
    }

    @Test
    public void zipFileDownloaderExtractsAZipWithProgress() throws Exception {
        OkHttpZipFileDownloader downloader = new OkHttpZipFileDownloader();
        // Through its Kotlin setter, the property gets the -1 the other downloaders receive by
        // field.
        downloader.setPROGRESS_REFRESH_MIN_DELAY(-1);
        downloader.addProgressListener(_progress);

        downloader.downloadFile(_server.serve("/issue.zip", TestZips.zip(_entries)), _tmp.getRoot().getPath(), "issue");

        assertExtracted(new File(_tmp.getRoot(), "issue"));
        // The last percentage lies above 90 and at most 100.
        assertTrue(_progress.last() > 90f && _progress.last() <= 100f);
        assertTrue(_progress.success);
    }

    @Test
    public void zipFileDownloaderReportsNoNegativePercentWithoutLength() throws Exception {
        OkHttpZipFileDownloader downloader = new OkHttpZipFileDownloader();
        downloader.setPROGRESS_REFRESH_MIN_DELAY(-1);
        downloader.addProgressListener(_progress);

        // Without a Content-Length, every reported percentage is 0, and the assertions below
        // require at least one report.
        downloader.downloadFile(_server.serveWithoutLength("/issue.zip", TestZips.zip(_entries)), _tmp.getRoot().getPath(), "issue");

        assertExtracted(new File(_tmp.getRoot(), "issue"));
        assertFalse(_progress.percents.isEmpty());
        for (float percent : _progress.percents) {
            assertEquals(0f, percent, 0f);
        }
    }

    /**
     * Entries with a null value must be directories; every other entry must match its bytes
     * exactly.
     */
    private void assertExtracted(File folder) throws IOException {
        for (Map.Entry<String, byte[]> entry : _entries.entrySet()) {
            File file = new File(folder, entry.getKey());
            if (entry.getValue() == null) {
                assertTrue(file.isDirectory());
            } else {
                assertArrayEquals(entry.getValue(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /**
     * File.list gives names in no guaranteed order, so they are sorted before comparison.
     */
    private static String[] sortedNames(File folder) {
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        return names;
    }

    /**
     * success holds only the value from the latest onFinish call.
     */
    private static class Progress implements ProgressListener {
        List<Long> starts = new ArrayList<>();
        List<Float> percents = new ArrayList<>();
        boolean success;

        float last() {
            // Throws IndexOutOfBoundsException when no progress was reported.
            return percents.get(percents.size() - 1);
        }

        @Override
        public void onStart(long lengthOfFile) {
            starts.add(lengthOfFile);
        }

        @Override
        public void onProgress(int progress, int maxProgress, float percentageProgress) {
            percents.add(percentageProgress);
        }

        @Override
        public void onFinish(int progress, int maxProgress, boolean isSuccess) {
            success = isSuccess;
        }
    }
}
