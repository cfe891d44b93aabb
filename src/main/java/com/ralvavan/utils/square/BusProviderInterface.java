package com.ralvavan.utils.square;

/**
 * Event bus of the app, found through {@link com.ralvavan.utils.ServiceLocator}. Registered objects
 * get the posted events in their subscriber methods for the event's class.
 */
public interface BusProviderInterface {

    void register(Object subscriber);

    /**
     * Stops delivery of events to this subscriber.
     */
    void unregister(Object subscriber);

    void post(Object event);
}
