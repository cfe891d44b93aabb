/*
 * Wraps Volley's request queue so that, while EMULATE_ENABLE is on, requests can be delayed or
 * failed on purpose to mimic a poor connection. put() sends each request down one of three paths:
 * a random share of them never enter the queue and get an error delivered after EMULATE_DELAY ms;
 * the rest are queued after that delay, or at once if the delay is zero or less. The static
 * switches are shared by every instance. setDelivery must be called before any put() while
 * emulation is on, because the error path reports through _delivery.
 */
package com.android.volley;

import android.os.Handler;

import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;

public class EmulationPriorityBlockingQueue extends PriorityBlockingQueue<Request<?>> {
    public static boolean EMULATE_ENABLE = false;
    public static int EMULATE_DELAY = 1000; // 1 sec
    public static float ERROR_EMU_RATE = 0.7f; // 70%
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
     * loads this class; all delayed work runs on that thread.
     */
    private static final Handler sHandler = new Handler();

    private ResponseDelivery _delivery;

    @Override
    public void put(final Request request) {
        if (EMULATE_ENABLE) {
            // A request takes the error path with probability ERROR_EMU_RATE; with 0.7, a draw
            // above 0.3 fails.
            if (isRandom(request)) {
                request.addMarker("emulated-error (+" + EMULATE_DELAY + "ms)");
                sHandler.postDelayed(new Runnable() {
                    public void run() {
                        // The request is never queued, so only this delivered error reaches the
                        // caller.
                        _delivery.postError(
                                request,
                                new VolleyConnectionError(createCustomError("Emulated random error, error rate=" + (ERROR_EMU_RATE * 100) + "%, sleep=" + EMULATE_DELAY + "ms")));
                    }
                }, EMULATE_DELAY);

            } else {
                if (EMULATE_DELAY > 0) {
                    request.addMarker("emulated-delay (+" + EMULATE_DELAY + "ms)");
                    sHandler.postDelayed(new Runnable() {
                        public void run() {
                            // Calls the superclass put so the delayed request is queued and does
                            // not go through the emulation again.
                            EmulationPriorityBlockingQueue.super.put(request);
                        }
                    }, EMULATE_DELAY);
                } else {
                    super.put(request);
                }

            }
        } else {
            super.put(request);
        }
    }

    private ConnectionError createCustomError(String errorMessage) {
        return new ConnectionError(ConnectionError.ConnectionErrorType.UnknownError, errorMessage, 99999);
    }

    private boolean isRandom(Request request) {
        float randomNum = new Random().nextFloat();
        // nextFloat is in [0, 1), so a rate of 0 never fails and a rate of 1 fails on almost every
        // draw.
        return randomNum > 1.f - ERROR_EMU_RATE;
    }

    public ResponseDelivery getDelivery() {
        return _delivery;
    }

    public void setDelivery(ResponseDelivery delivery) {
        this._delivery = delivery;
    }

}
