package com.ralvavan.debug;

import java.util.Random;

/**
 * Switches of the debug screen that emulate a bad network while streaming a remote zip.
 */
public class DebugUtils {
    public static boolean STREAMING_EMULATE_ENABLE = false;
    public static long STREAMING_ERROR_TIMEOUT = 3000; // 3 sec, timeouts of the emulated client
    public static long STREAMING_EMULATE_DELAY = 1000; // 1 sec before each answer is read

    public static float STREAMING_ERROR_RATE = 0.3f; // 30%
    private static final Random RANDOM = new Random();

    /**
     * @return true for the requests that must fail, about STREAMING_ERROR_RATE of them
     */
    public static boolean isStreamingRandom() {
        // nextFloat is in [0, 1): a rate of 0 never fails, 1 or more always fails, and 0.3 fails
        // about 3 requests in 10.
        return RANDOM.nextFloat() < STREAMING_ERROR_RATE;
    }
}
