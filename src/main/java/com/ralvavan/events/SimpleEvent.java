package com.ralvavan.events;

/**
 * Event with no value, only the sender.
 */
public interface SimpleEvent
{
    /**
     * Like GenericEvent without EventArgs: the listener learns only who fired.
     */
    void performed(Object sender);
}
