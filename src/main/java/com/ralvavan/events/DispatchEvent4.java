package com.ralvavan.events;

/**
 * {@link DispatchEvent} whose dispatch takes 4 parameters, sent by
 * {@link DispatchListenersManager}'s perform with the same parameters.
 */
public abstract class DispatchEvent4<T, Param1, Param2, Param3, Param4>
{
    public abstract void dispatch(T listener, Param1 param1, Param2 param2, Param3 param3, Param4 param4);

    public Class<T> getGenericClass()
    {
        // Null for a raw subclass, which gives no type arguments to its superclass.
        return DispatchEvent.listenerClassOf(this);
    }
}
