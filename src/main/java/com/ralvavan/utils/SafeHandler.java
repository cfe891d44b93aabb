package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Gives handlers of the main thread, and runs code there from any thread.
 */
public class SafeHandler {

    private static SafeHandler sInstance;

    public static synchronized SafeHandler getInstance() {
        if (sInstance == null) {
            sInstance = new SafeHandler();
        }
        return sInstance;
    }

    public Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the runnable on the main thread and returns when it has run.
     */
    public void postAndWaitInUI(final Runnable runnable) {
        // On the main thread it runs at once: posting and then waiting here would never end, since
        // the post cannot run while this thread waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        createHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // In finally so the waiting thread is let go even when the runnable throws;
                    // the exception itself stays on the main thread.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, possibly before the runnable ran, and the
            // interrupt flag is set again.
            Thread.currentThread().interrupt();
        }
    }
}
