/*
 * Streams zips served by LocalHttpServer through ZaveStreamManager and both RemoteZip versions.
 * The first test fetches entries on demand and checks that the archive counts as downloaded only
 * once every file entry is present. The other tests cover an archive missing from the server, a
 * poor instance, a 3-byte-entry archive, and random bytes with no zip structure, for which both
 * readers throw ZipException code 7.
 */
package com.ralvavan.utils.web.stream;

import android.content.Context;

import com.ralvavan.testutils.LocalHttpServer;
import com.ralvavan.testutils.TestZips;
import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.zave.ZaveFile;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import kotlin.Unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZaveStreamManagerTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void streamsOneEntryToItsFileThenMarksTheFullZaveDownloaded() throws Exception {
        Map<String, byte[]> entries = TestZips.entries();
        Context context = RuntimeEnvironment.getApplication();
        try (LocalHttpServer server = new LocalHttpServer()) {
            String url = server.serve("/1234.zip", TestZips.zip(entries));
            // Each test gets its own destination under the temporary folder.
            String dest = new File(_tmp.getRoot(), "zaves/1234").getPath();
            byte[] b = entries.get("dir/b.bin");

            ZaveStreamManager manager = ZaveStreamManager.initialize(context, url, dest, false);

            assertTrue(manager.isStreamable());
            // Entries are named by the destination path plus the name inside the zip.
            assertTrue(manager.remoteFileExists(dest + "/dir/b.bin"));
            assertEquals(b.length, manager.getRemoteFileLength(dest + "/dir/b.bin"));
            try (InputStream in = manager.getFile(dest + "/dir/b.bin")) {
                assertArrayEquals(b, IOUtils.toByteArray(in));
            }
            // Reading through getFile also leaves the entry on disk at its path under dest.
            assertArrayEquals(b, Files.readAllBytes(new File(dest, "dir/b.bin").toPath()));
            assertTrue(new File(dest, ".centralDirectory").exists());
            // After b.bin is fetched, only a.txt is reported missing; the dir/ directory entry is
            // not listed.
            assertEquals(Collections.singletonList(new File(dest, "a.txt").getPath()), manager.checkDownloadIntegrity());
            assertFalse(new ZaveFile(dest, null).isDownloaded());

            // Fetching a.txt completes the set, so a second initialize marks the zave downloaded.
            manager.getFile(dest + "/a.txt").close();
            ZaveStreamManager.initialize(context, url, dest, false);
            assertTrue(new ZaveFile(dest, null).isDownloaded());
        }
    }

    @Test
    public void anArchiveThatFailsToLoadIsNotMarkedDownloadedAndHasNoFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (LocalHttpServer server = new LocalHttpServer()) {
            // the server has no such archive
            String url = server.serve("/1234.zip", TestZips.zip(TestZips.entries())).replace("1234", "4321");
            String dest = new File(_tmp.getRoot(), "zaves/4321").getPath();

            // initialize returns a manager even though the server answers 404.
            ZaveStreamManager manager = ZaveStreamManager.initialize(context, url, dest, false);

            assertFalse(new ZaveFile(dest, null).isDownloaded());
            RemoteZip zip = manager.getRemoteZip();
            assertFalse(zip.fileExists(dest + "/a.txt"));
            assertFalse(zip.isDirectory(dest + "/dir"));
            // A file of the missing archive reports a length of 0.
            assertEquals(0, zip.fileLength(dest + "/a.txt"));
            manager.cancel();
        }

        // a poor instance has neither a remote zip nor a destination
        ZaveStreamManager poor = ZaveStreamManager.initializePoorInstance(context);
        assertFalse(poor.tmpOrRemoteFileExists("a.txt"));
        assertNull(poor.getFile("a.txt"));
        poor.cancel();
    }

    @Test
    public void anArchiveSmallerThanTheFirstRangeIsReadWhole() throws Exception {
        Map<String, byte[]> entries = Collections.singletonMap("a.txt", new byte[]{1, 2, 3});
        try (LocalHttpServer server = new LocalHttpServer()) {
            String url = server.serve("/small.zip", TestZips.zip(entries));

            // The zip holds one 3-byte entry, so the whole archive is only a few dozen bytes.
            assertEquals("a.txt", new RemoteZip(url, "x", _tmp.getRoot().getPath()).getZipModel()
                    .getCentralDirectory().getFileHeaders().get(0).getFileName());
            // The Kotlin RemoteZip takes two callbacks; here both do nothing and return Unit.
            assertEquals("a.txt", new com.ralvavan.utils.web.stream.kotlin.RemoteZip(url, () -> Unit.INSTANCE, () -> Unit.INSTANCE)
                    .getFilesHeaderList().get(0).getFileName());
        }
    }

    /**
     * The 20 s timeout fails the test if the search does not stop.
     */
    @Test(timeout = 20_000)
    public void searchForTheEndRecordStopsOnAFileThatIsNotAZip() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            String url = server.serve("/not-a-zip.bin", TestZips.bytes(200_000, 4));

            ZipException java = assertThrows(ZipException.class,
                    () -> new RemoteZip(url, "x", _tmp.getRoot().getPath()).findCentralDirectory());
            ZipException kotlin = assertThrows(ZipException.class,
                    () -> new com.ralvavan.utils.web.stream.kotlin.RemoteZip(url, () -> Unit.INSTANCE, () -> Unit.INSTANCE));
            // Both implementations must report the same code.
            assertEquals(7, java.getCode());
            assertEquals(7, kotlin.getCode());
        }
    }
}
