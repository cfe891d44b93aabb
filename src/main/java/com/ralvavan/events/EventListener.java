package com.ralvavan.events;

/**
 * Listener of an {@link Event}: notified with the sender and the message of each dispatch.
 */
public interface EventListener<M>
{
    /**
     * sender is the object that dispatched, so one listener can serve several events.
     */
    void onNotify(Object sender, M message);
}
