package com.ralvavan.events;

/**
 * {@link DispatchEvent} whose dispatch takes one parameter, sent by
 * {@link DispatchListenersManager}'s perform with the same parameters.
 */
public abstract class DispatchEvent1<T, Param1>
{
    public abstract void dispatch(T listener, Param1 param1);

    public Class<T> getGenericClass()
    {
        // This works because T is the first type parameter; moving it would return Param1's class
        // instead.
        return DispatchEvent.listenerClassOf(this);
    }
}
