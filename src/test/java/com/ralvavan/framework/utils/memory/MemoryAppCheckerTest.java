/*
 * Checks that MemoryAppChecker calls its low-memory listeners only when the free heap percentage
 * falls below the static LOW_MEMORY_THRESHOLD_PERCENT. The threshold is set to each end of the
 * 0–100 range and the main looper is run for three seconds each time. The field is static, so it
 * is restored, and the checker closed, in finally.
 */
package com.ralvavan.framework.utils.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemoryAppCheckerTest {

    @Test
    public void listenerCalledBelowThreshold() {
        // Saved so the shared static threshold can be put back for other tests.
        float threshold = MemoryAppChecker.LOW_MEMORY_THRESHOLD_PERCENT;
        final List<Float> calls = new ArrayList<>();
        MemoryAppChecker checker = new MemoryAppChecker();
        checker.addLowMemoryListener((percentageAvailable, memoryUsed, totalMemory) -> calls.add(percentageAvailable));
        try {
            // free heap never falls below 0 %
            MemoryAppChecker.LOW_MEMORY_THRESHOLD_PERCENT = -1f;
            // Running the main looper for three seconds lets the checker's scheduled work run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(calls.isEmpty());

            // and is always at or below 100 %
            MemoryAppChecker.LOW_MEMORY_THRESHOLD_PERCENT = 100f;
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Exactly one call arrives in the three seconds at the 100 % threshold.
            assertEquals(1, calls.size());
            assertTrue(calls.get(0) >= 0f && calls.get(0) <= 100f);
        } finally {
            MemoryAppChecker.LOW_MEMORY_THRESHOLD_PERCENT = threshold;
            checker.close();
        }
    }
}
