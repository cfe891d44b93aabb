package com.ralvavan.events;

/**
 * Value carried to a {@link GenericEvent}.
 */
public class EventArgs<T>
{
    /**
     * Set once, so every listener sharing these args reads the same value.
     */
    private final T _value1;

    public EventArgs(T value1)
    {
        _value1 = value1;
    }

    public T getValue1()
    {
        return _value1;
    }
}
