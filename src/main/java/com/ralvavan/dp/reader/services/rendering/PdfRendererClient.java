package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's side of the render service (PdfRendererService, bound through IPdfRenderer): binds it
 * once, then has it write the PNGs of PDF pages, one at a time off the main thread.
 */
public class PdfRendererClient implements ServiceConnection {

    /** The key of a document whose files are stored as they are. */
    public static final String NO_KEY = "";

    /**
     * Told on the main thread when a page was asked for.
     */
    public interface OnPageRenderedListener {
        /**
         * @param output the PNG written, or null when the service wrote none
         */
        void onPageRendered(File output);
    }

    private static PdfRendererClient sInstance;

    private final Context _context;
    /**
     * A single thread, so pages render one after another in request order, off the main thread.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> _pending = new ArrayList<>();
    private IPdfRenderer _renderer;
    private boolean _bound;
    private boolean _connected;

    public static synchronized PdfRendererClient getInstance(Context context) {
        // One client per application context; a different context gets a new client, which binds
        // on its first request.
        if (sInstance == null || sInstance._context != context.getApplicationContext()) {
            sInstance = new PdfRendererClient(context.getApplicationContext());
        }
        return sInstance;
    }

    private PdfRendererClient(Context context) {
        _context = context;
    }

    /**
     * Has the service set up the reading of the document's files with its key, then write page
     * pageIndex of the PDF at the size given to output.
     */
    public synchronized void renderPage(final String documentPath, final String key, final String pdfPath, final File output, final int pageIndex,
                                        final Point size, final OnPageRenderedListener listener) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // Read into a local so that the check and the calls use the same binder.
                IPdfRenderer renderer = _renderer;
                try {
                    File folder = output.getParentFile();
                    if (renderer != null && (folder.isDirectory() || folder.mkdirs())) {
                        // Set up before every page, so each request carries its own document
                        // folder and key.
                        renderer.initialize(key, documentPath);
                        renderer.getPageBitmap(pdfPath, output.getAbsolutePath(), pageIndex, size.x, size.y);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is always called on the main thread, even after an exception. It
                // gets null when no file exists at output.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPageRendered(output.exists() ? output : null);
                    }
                });
            }
        };
        // Until connected, requests wait in _pending, and they run in the order they were queued.
        if (_connected) {
            _executor.execute(request);
        } else {
            _pending.add(request);
            if (!_bound) {
                // When binding fails, _bound stays false, so the next request tries again.
                _bound = _context.bindService(new Intent(_context, PdfRendererService.class), this, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        _renderer = IPdfRenderer.Stub.asInterface(service);
        _connected = true;
        // Holds the same lock as renderPage, so no request can be queued while the queue is
        // drained.
        for (Runnable request : _pending) {
            _executor.execute(request);
        }
        _pending.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // bound with BIND_AUTO_CREATE, the service is connected again when it restarts
        _renderer = null;
        _connected = false;
    }
}
