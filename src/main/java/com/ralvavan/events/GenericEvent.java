package com.ralvavan.events;

/**
 * Event carrying one value of type T in its {@link EventArgs}.
 */
public interface GenericEvent<T>
{
    /**
     * The value travels wrapped in args; read it with getValue1().
     */
    void performed(Object sender, EventArgs<T> args);
}
