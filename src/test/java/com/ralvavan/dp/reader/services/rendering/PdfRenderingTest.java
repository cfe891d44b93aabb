/*
 * Renders a page of a sample PDF, copied into a temporary issue folder, through PreviewGenerator,
 * RenderPreviewTask and the bound PdfRendererService. Each path yields no bitmap or file while the
 * PDF library refuses the document. Refusals are counted from Debug log lines starting with the
 * copied path. The service test gives Robolectric the service's binder, so PdfRendererClient
 * connects to it in-process. It then polls the main looper until the render listener is called.
 */
package com.ralvavan.dp.reader.services.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.PreviewGenerator;
import com.ralvavan.utils.crypto.InputStreamFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * PDF pages rendered to previews, in the app and through the render service, over the PDF SDK
 * stand-in that refuses every document: each render reports the refusal and writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfRenderingTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private File _issue;
    private String _pdf;

    @Before
    public void setUp() throws Exception {
        // The TemporaryFolder rule gives each test a fresh issue folder.
        _issue = _tmp.newFolder("issue");
        File pdf = new File(_issue, "pdf/page.pdf");
        // The sample page is copied to pdf/page.pdf so every logged path starts with this test's
        // own folder.
        FileUtils.copyFile(new File("stubs/server/kiosk/issues/issue-101/pdf/page2.pdf"), pdf);
        _pdf = pdf.getAbsolutePath();
    }

    /** @return how many times ZalteroUtils was refused the PDF file (it logs each failed open) */
    private int refusedOpens() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Debug")) {
            // The trailing space in the prefix keeps entries for other files that share the path
            // prefix out of the count.
            count += item.type == Log.DEBUG && item.msg.startsWith(_pdf + " ") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void previewGeneratorAndRenderPreviewTaskGetNoBitmapFromARefusedDocument() throws Exception {
        File preview = new File(_issue, "previews/page-0.png");
        // The generator returns null for the refused document and does not create the preview
        // file.
        assertNull(new PreviewGenerator().load(_pdf, preview.getAbsolutePath(), 0, new Point(300, 400)));
        assertFalse(preview.exists());

        RenderPreviewTask task = new RenderPreviewTask(new ParcelablePage(_pdf, 0, 400));
        task.execute(null);
        // The task also yields null; with the generator's attempt, that makes two refused opens.
        assertNull(task.get());
        assertEquals(2, refusedOpens());
    }

    @Test
    public void clientBindsTheRenderService_whichSetsUpTheDocumentAndWritesNoPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built through Robolectric so the service's onCreate runs before its binder is taken.
        PdfRendererService service = Robolectric.buildService(PdfRendererService.class).create().get();
        // Any bindService call for this component now connects to this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PdfRendererService.class), service.onBind(new Intent()));
        File output = new File(_issue, "pdf/hd/page.png");
        // The output file itself serves as the "not called yet" marker; the loop below ends once
        // the listener replaces it, here with null.
        final AtomicReference<File> rendered = new AtomicReference<>(output);

        PdfRendererClient.getInstance(app).renderPage(_issue.getAbsolutePath(), "key-1", _pdf, output, 0, new Point(300, 400),
                new PdfRendererClient.OnPageRenderedListener() {
                    @Override
                    public void onPageRendered(File file) {
                        rendered.set(file);
                    }
                });
        // At most 500 passes of 10 ms, idling the main looper so the client's callbacks can run.
        for (int i = 0; i < 500 && rendered.get() == output; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // renderPage also started the service with an explicit intent for PdfRendererService.
        assertEquals(new Intent(app, PdfRendererService.class).getComponent(), shadowOf(app).getNextStartedService().getComponent());
        // After renderPage, the factory looked up by issue folder and key "key-1" is the same
        // object as the default instance.
        assertSame(InputStreamFactory.getInstance(), InputStreamFactory.getInstance(_issue.getAbsolutePath(), "key-1"));
        assertNull(rendered.get());
        assertFalse(output.exists());
        assertEquals(1, refusedOpens());
        // A "Rendered in: " timing line is logged even though no page was written.
        assertTrue(ShadowLog.getLogsForTag("Debug").stream().anyMatch(item -> item.msg.startsWith("Rendered in: ")));
    }
}
