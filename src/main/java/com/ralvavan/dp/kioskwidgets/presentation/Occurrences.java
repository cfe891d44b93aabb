package com.ralvavan.dp.kioskwidgets.presentation;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the times something occurred (a purchase restored, a subscription bought) and which of
 * them each consumer has been told of, so a screen that was not listening can catch up.
 */
public class Occurrences {

    /**
     * Only grows. Consumers compare against it.
     */
    private int _count;
    private final Map<String, Integer> _seenByConsumer = new HashMap<String, Integer>();

    public synchronized void occurred() {
        _count++;
    }

    /**
     * Marks the consumer as up to date.
     *
     * @return true when something occurred since the consumer was last up to date; a consumer
     * seen for the first time has missed nothing
     */
    public synchronized boolean missedSinceLastTime(String consumerId) {
        // Records the current count before answering. With seen 2 and count 3, this returns true,
        // and the next call returns false until another occurrence.
        Integer seen = _seenByConsumer.put(consumerId, _count);
        return seen != null && seen < _count;
    }
}
