/*
 * Checks that EmulationPriorityBlockingQueue, with emulation switched on through its static
 * settings, holds each put request back for EMULATE_DELAY milliseconds of main-looper time. It
 * then either adds the request to the queue or, at an error rate of 1, posts a
 * VolleyConnectionError to the delivery instead. Robolectric's main-looper clock drives the delay,
 * so the test can advance time by exact milliseconds.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.ralvavan.dp.connection.error.VolleyConnectionError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmulationPriorityBlockingQueueTest {

    /**
     * Records the errors the queue delivers.
     */
    private static class RecordingDelivery implements ResponseDelivery {
        /**
         * The request and error of the latest postError call; both stay null until the queue
         * reports a failure.
         */
        Request<?> _request;
        VolleyError _error;

        @Override
        public void postResponse(Request<?> request, Response<?> response) {
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
            _request = request;
            _error = error;
        }
    }

    /**
     * The settings are static, so they are set back after each test to keep the values written
     * here out of later tests in the same run.
     */
    @After
    public void restoreSettings() {
        EmulationPriorityBlockingQueue.EMULATE_ENABLE = false;
        EmulationPriorityBlockingQueue.EMULATE_DELAY = 1000;
        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 0.7f;
    }

    @Test
    public void delaysOrFailsRequestsAsSet() {
        EmulationPriorityBlockingQueue queue = new EmulationPriorityBlockingQueue();
        RecordingDelivery delivery = new RecordingDelivery();
        queue.setDelivery(delivery);
        EmulationPriorityBlockingQueue.EMULATE_ENABLE = true;
        EmulationPriorityBlockingQueue.EMULATE_DELAY = 1000;

        // no errors: the request reaches the queue once the delay is over
        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 0f;
        Request<String> delayed = new StringRequest("http://localhost/a", null, null);
        queue.put(delayed);
        // At 999 ms one millisecond of the 1000 ms delay is still left, so the request must not be
        // there yet; the next millisecond completes the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(queue.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertSame(delayed, queue.poll());

        // every request fails: it never reaches the queue, its error comes after the delay
        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 1f;
        Request<String> failed = new StringRequest("http://localhost/b", null, null);
        queue.put(failed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(delivery._error);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertSame(failed, delivery._request);
        assertTrue(delivery._error instanceof VolleyConnectionError);
        // The earlier poll emptied the queue, so a size of 0 shows the failed request was never
        // added.
        assertEquals(0, queue.size());
    }
}
