/*
 * Downloads a zip served by LocalHttpServer with RemoteZipDownloader, which fetches entries
 * through HTTP Range requests into a destination folder. It then reruns the download after
 * deleting one file, checking that only the missing file is fetched. Kotlin events are subscribed
 * with lambdas returning Unit.INSTANCE. The second test calls the top-level retry function from
 * Java with Kotlin class lists and counts attempts before the exception is rethrown.
 */
package com.ralvavan.framework.utils.net.download;

import com.ralvavan.testutils.LocalHttpServer;
import com.ralvavan.testutils.TestZips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteZipDownloaderTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void downloadsTheEntriesThroughRangesThenOnlyTheMissingOne() throws Exception {
        // Registers 1 << 20 total, free and available blocks for the root path, so free space
        // queries see room.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Map<String, byte[]> entries = TestZips.entries();
        byte[] zip = TestZips.zip(entries);
        try (LocalHttpServer server = new LocalHttpServer()) {
            String url = server.serve("/zave.zip", zip);
            File dest = new File(_tmp.getRoot(), "zave");
            List<ProgressEvent> progress = new ArrayList<>();
            List<ProgressEvent> finish = new ArrayList<>();
            RemoteZipDownloader downloader = new RemoteZipDownloader(url, dest.getPath());
            // Every progress and finish event is recorded.
            downloader.getProgressEvent().add(event -> { progress.add(event); return Unit.INSTANCE; });
            downloader.getFinishEvent().add(event -> { finish.add(event); return Unit.INSTANCE; });

            downloader.download();

            // Sum of the file entries' sizes; directory entries add nothing.
            long total = 0;
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                File file = new File(dest, entry.getKey());
                if (entry.getValue() == null) {
                    assertTrue(file.isDirectory());
                } else {
                    assertArrayEquals(entry.getValue(), Files.readAllBytes(file.toPath()));
                    total += entry.getValue().length;
                }
            }
            ProgressEvent last = progress.get(progress.size() - 1);
            // totalBytes is the full zip size, while bytesDownloaded equals the summed entry
            // contents.
            assertEquals(zip.length, last.getTotalBytes());
            assertEquals(total, last.getBytesDownloaded());
            assertEquals(100f, finish.get(0).getPercentProgress(), 0f);
            // Every request the server saw carried a Range header starting with "bytes=".
            for (String range : server.ranges()) {
                assertTrue(range, range.startsWith("bytes="));
            }

            // a second download fetches only the missing file, and starts from the others' bytes
            new File(dest, "a.txt").delete();
            List<ProgressEvent> starts = new ArrayList<>();
            RemoteZipDownloader again = new RemoteZipDownloader(url, dest.getPath());
            again.getStartEvent().add(event -> { starts.add(event); return Unit.INSTANCE; });
            again.download();
            assertArrayEquals(entries.get("a.txt"), Files.readAllBytes(new File(dest, "a.txt").toPath()));
            // The first start event counts dir/b.bin's bytes, to within 100, as already
            // downloaded.
            assertEquals(entries.get("dir/b.bin").length, starts.get(0).getBytesDownloaded(), 100);
        }
    }

    @Test
    public void retryRetriesSubclassesOfTheIncludedExceptionsThenRethrows() {
        AtomicInteger calls = new AtomicInteger();
        // UncheckedIOException is an Exception and is neither CancellationException nor
        // InterruptedIOException. Each failure is therefore retried: 2 retries with a 0 ms delay
        // mean 3 calls, and then the last exception is rethrown.
        assertThrows(UncheckedIOException.class, () -> RemoteZipDownloaderKt.retry(2, 0L,
                Arrays.asList(JvmClassMappingKt.getKotlinClass(CancellationException.class),
                        JvmClassMappingKt.getKotlinClass(InterruptedIOException.class)),
                Collections.singletonList(JvmClassMappingKt.getKotlinClass(Exception.class)),
                () -> {
                    calls.incrementAndGet();
                    throw new UncheckedIOException(new SocketException("reset"));
                }));
        assertEquals(3, calls.get());
    }
}
