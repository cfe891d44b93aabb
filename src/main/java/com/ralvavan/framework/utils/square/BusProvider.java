package com.ralvavan.framework.utils.square;

import com.ralvavan.utils.square.BusProviderInterface;
import com.squareup.otto.Bus;

/**
 * {@link BusProviderInterface} over an Otto bus: subscribers mark their methods with
 * {@code @com.squareup.otto.Subscribe}, and posting and registering must happen on the main thread.
 */
public class BusProvider implements BusProviderInterface {

    /**
     * One bus per provider: subscribers and posters must share this instance to reach each other.
     */
    private final Bus _bus = new Bus();

    @Override
    public void register(Object subscriber) {
        _bus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        // Otto throws for an object that was never registered.
        _bus.unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        _bus.post(event);
    }
}
