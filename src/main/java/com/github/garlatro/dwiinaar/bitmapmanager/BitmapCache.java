package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Decodes bitmaps from files, URLs and resources on background threads and keeps them in a shared
 * in-memory LRU cache. Listeners subscribe per {@link Key} and are always called on the main
 * thread: when the bitmap is loaded, when it fails to decode and when the cache drops or replaces it.
 */
public class BitmapCache {

    private static final int DECODE_THREADS = 2;
    /**
     * Connect and read timeouts of URL fetches, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two decoder threads; further decodes wait in the executor's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(DECODE_THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Daemon threads so idle decoders never keep the process alive
            Thread thread = new Thread(r, "BitmapCache-decoder");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Listeners and pending decodes by key; guarded by the class lock.
     */
    private static final Map<Key, List<Listener>> sListeners = new HashMap<>();
    /**
     * Key to its queued or running decode; while a key has an entry, asyncDecode does not queue it
     * again.
     */
    private static final Map<Key, Future<?>> sPending = new HashMap<>();

    /**
     * An eighth of the heap, counted in bytes; touched on the main thread only, so eviction
     * callbacks come on the main thread too.
     */
    private static final LruCache<Key, Bitmap> sCache = new LruCache<Key, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(Key key, Bitmap value) {
            // Sizes are in bytes to match the limit. For example, a 1000x1000 ARGB_8888 bitmap
            // counts 4,000,000 of the 33,554,432 allowed on a 256 MiB heap.
            return value.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, Key key, Bitmap oldValue, Bitmap newValue) {
            // Runs for evictions and for replacements by put; listeners get a copy of the list.
            for (Listener listener : listenersOf(key)) {
                listener.onBitmapEvicted(key, evicted, oldValue, newValue);
            }
        }
    };

    public interface Listener {
        void onBitmapLoaded(@NonNull Key key, @NonNull Bitmap value);

        /**
         * @param forced    true when the cache dropped the bitmap to make room
         * @param toReplace the new bitmap when the same key was decoded again, else null
         */
        void onBitmapEvicted(@NonNull Key key, boolean forced, @NonNull Bitmap bitmap, @Nullable Bitmap toReplace);

        void onBitmapDecodingError(@NonNull Key key, @NonNull Throwable throwable);
    }

    /**
     * Decoding options; {@link #requestCancelDecode()} makes a queued decode skip its work.
     */
    public static class Options extends BitmapFactory.Options {
    }

    /**
     * Identifies one image source: a file, a URL or a resource.
     */
    public static final class Key {
        private final File _file;
        private final URL _url;
        private final Resources _resources;
        private final int _resId;
        // URL.equals resolves host names, so keys compare by this text instead
        private final String _id;

        private Key(File file, URL url, Resources resources, int resId, String id) {
            _file = file;
            _url = url;
            _resources = resources;
            _resId = resId;
            _id = id;
        }

        Bitmap decode(Options options) throws IOException {
            Bitmap bitmap;
            if (_file != null) {
                // A missing path or a directory fails here as FileNotFoundException, before any
                // decoding.
                if (!_file.isFile()) {
                    throw new FileNotFoundException(_file.getPath());
                }
                bitmap = BitmapFactory.decodeFile(_file.getPath(), options);
            } else if (_url != null) {
                bitmap = fetch(_url, options);
            } else {
                bitmap = BitmapFactory.decodeResource(_resources, _resId, options);
            }
            // BitmapFactory gives null for data it cannot decode, and also when inJustDecodeBounds
            // is set. Either way, it reaches the listeners as a decoding error.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + _id);
            }
            return bitmap;
        }

        @Override
        public boolean equals(Object o) {
            // Equality goes by the id text only, so keys for the same source made at different
            // times are equal.
            return this == o || (o instanceof Key && _id.equals(((Key) o)._id));
        }

        @Override
        public int hashCode() {
            return _id.hashCode();
        }

        @Override
        public String toString() {
            return _id;
        }
    }

    public static Key getKey(@NonNull File file) {
        // The "file:" prefix keeps file ids apart from URL and resource ids. The absolute path
        // makes relative and absolute forms of one file share a key.
        return new Key(file, null, null, 0, "file:" + file.getAbsolutePath());
    }

    public static Key getKey(@NonNull URL url) {
        return new Key(null, url, null, 0, url.toExternalForm());
    }

    public static Key getKey(@NonNull Context context, int drawableRes) {
        // The id holds only the resource number, so keys of the same number made from different
        // Resources are equal.
        return new Key(null, null, context.getResources(), drawableRes, "res:" + drawableRes);
    }

    public static synchronized void subscribe(@NonNull Key key, @NonNull Listener listener) {
        List<Listener> listeners = sListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            sListeners.put(key, listeners);
        }
        // Subscribing the same listener twice adds it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unsubscribe(@NonNull Key key, @NonNull Listener listener) {
        List<Listener> listeners = sListeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
            // A key with no subscriber left is dropped from the map.
            if (listeners.isEmpty()) {
                sListeners.remove(key);
            }
        }
    }

    /**
     * Drops the queued decode of the key, if it has not started yet; a null key is ignored.
     */
    public static synchronized void cancelPending(@Nullable Key key) {
        if (key != null) {
            Future<?> future = sPending.remove(key);
            if (future != null) {
                // false: a decode already running is not interrupted and still delivers its
                // result. Once the entry is gone, another asyncDecode of the key can queue a
                // second decode.
                future.cancel(false);
            }
        }
    }

    /**
     * Sends the key's bitmap to its subscribers: at once from the cache, else after a decode on a
     * background thread. A key already being decoded is not queued twice.
     */
    public static void asyncDecode(@NonNull final Key key, @NonNull final Options options) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The cache is read and written only on the main thread, which runOnMainThread
                // ensures here.
                Bitmap cached = sCache.get(key);
                if (cached != null) {
                    deliverLoaded(key, cached);
                    return;
                }
                synchronized (BitmapCache.class) {
                    // A key already pending keeps its decode, so the options of this call are not
                    // used.
                    if (!sPending.containsKey(key)) {
                        sPending.put(key, sExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                decode(key, options);
                            }
                        }));
                    }
                }
            }
        });
    }

    private static void decode(final Key key, Options options) {
        // requestCancelDecode sets mCancel. A decode cancelled before it starts frees its pending
        // entry and calls no listener.
        if (options.mCancel) {
            synchronized (BitmapCache.class) {
                sPending.remove(key);
            }
            return;
        }
        Bitmap bitmap = null;
        Throwable error = null;
        try {
            bitmap = key.decode(options);
        } catch (Throwable t) {
            // OutOfMemoryError included: a too large image fails alone
            error = t;
        }
        final Bitmap result = bitmap;
        final Throwable failure = error;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BitmapCache.class) {
                    // Cleared before the listeners run, so a listener may call asyncDecode for the
                    // key again.
                    sPending.remove(key);
                }
                // Failures are not cached, so the next asyncDecode of the key decodes again.
                if (failure != null) {
                    for (Listener listener : listenersOf(key)) {
                        listener.onBitmapDecodingError(key, failure);
                    }
                } else if (sCache.put(key, result) == null) {
                    // A replaced entry already reached the listeners through onBitmapEvicted
                    deliverLoaded(key, result);
                }
            }
        });
    }

    private static Bitmap fetch(URL url, Options options) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Any other status, 204 or 304 included, fails before the body is read.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } finally {
            // Disconnects after the stream is closed, also when the status check or the decode
            // failed.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    private static void deliverLoaded(Key key, Bitmap bitmap) {
        for (Listener listener : listenersOf(key)) {
            listener.onBitmapLoaded(key, bitmap);
        }
    }

    /**
     * A copy, so listeners may unsubscribe while being called.
     */
    private static synchronized List<Listener> listenersOf(Key key) {
        List<Listener> listeners = sListeners.get(key);
        // A key without subscribers gives an empty list, so the callers loop over nothing.
        return listeners == null ? new ArrayList<Listener>() : new ArrayList<>(listeners);
    }

    private static void runOnMainThread(Runnable r) {
        // On the main thread the task runs at once, so a cached bitmap is delivered before
        // asyncDecode returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
