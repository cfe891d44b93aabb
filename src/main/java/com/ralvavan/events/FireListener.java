package com.ralvavan.events;

/**
 * Tells {@link WeakEventUtils#fireWeakEvent} how to call one kind of listener E with a value V.
 */
public interface FireListener<E, V>
{
    /**
     * event is the listener itself, already taken out of its WeakEvent and never null.
     */
    void process(Object sender, E event, V value);
}
