package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The tile bitmaps no tile uses any more, shared by all pages, to be drawn into again.
 */
public class TileBitmapPool {

    private static TileBitmapPool sInstance;

    /**
     * A thread-safe queue, so add and poll need no lock.
     */
    private final ConcurrentLinkedQueue<Bitmap> _bitmaps = new ConcurrentLinkedQueue<>();

    public static synchronized TileBitmapPool getInstance() {
        if (sInstance == null) {
            sInstance = new TileBitmapPool();
        }
        return sInstance;
    }

    public void add(Bitmap bitmap) {
        // Null and already recycled bitmaps are not kept, so poll does not hand out one that was
        // recycled when it was added.
        if (bitmap != null && !bitmap.isRecycled()) {
            _bitmaps.add(bitmap);
        }
    }

    /**
     * @return a kept bitmap, or null when none is kept
     */
    public Bitmap poll() {
        return _bitmaps.poll();
    }

    /**
     * Frees every kept bitmap.
     */
    public void release() {
        Bitmap bitmap;
        while ((bitmap = _bitmaps.poll()) != null) {
            bitmap.recycle();
        }
    }
}
