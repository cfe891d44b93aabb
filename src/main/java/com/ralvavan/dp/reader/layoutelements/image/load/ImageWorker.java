package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the reader's images off the main thread, into bitmaps of a shared pool.
 */
public class ImageWorker {

    /**
     * Decodes one image; can be cancelled from another thread.
     */
    public interface BitmapLoader {
        Bitmap load(@NonNull ImageRequest request);

        void cancel();

        boolean isCancelled();
    }

    /**
     * Gets a decoded image on the main thread.
     */
    public interface OnImageLoadedListener {
        /**
         * @param bitmap the image, or null when it could not be decoded
         */
        void onImageLoaded(ImageRequest request, Bitmap bitmap);
    }

    /**
     * One pool for every element; unloads and cancelled loads give their bitmaps back here.
     */
    private static final WorkerCache sCache = new WorkerCache(4);
    /**
     * At most two decodes at once; further requests wait in order.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    public static WorkerCache getCache() {
        return sCache;
    }

    /**
     * Decodes the image with an ImageLoader; the listener is not called once the returned loader
     * is cancelled.
     */
    public static BitmapLoader loadImage(final ImageRequest request, final OnImageLoadedListener listener) {
        final ImageLoader loader = new ImageLoader();
        // The result comes back through this handler, so the cancel check and the listener run on
        // its thread, not on a pool thread.
        final Handler handler = SafeHandler.getInstance().createHandler();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loader.load(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked on delivery. A bitmap decoded for a cancelled
                        // request goes to the pool instead of being lost; null means decoding
                        // failed.
                        if (!loader.isCancelled()) {
                            listener.onImageLoaded(request, bitmap);
                        } else if (bitmap != null) {
                            sCache.offer(bitmap);
                        }
                    }
                });
            }
        });
        // Returned before decoding finishes; cancel it to drop the result.
        return loader;
    }
}
