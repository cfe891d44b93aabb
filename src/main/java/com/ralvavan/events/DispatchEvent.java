package com.ralvavan.events;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Event sent by {@link DispatchListenersManager#perform(DispatchEvent)} to every listener
 * registered for the listener class T. Subclass it with T given, for example
 * {@code new DispatchEvent<MyListener>() { ... }}, so T can be read back at run time.
 */
public abstract class DispatchEvent<T>
{
    public abstract void dispatch(T listener);

    public Class<T> getGenericClass()
    {
        return listenerClassOf(this);
    }

    /**
     * The first type argument given by the event's class to its parameterized superclass (T of all
     * the DispatchEvent kinds), or null when the subclass leaves it out.
     */
    @SuppressWarnings("unchecked")
    static <T> Class<T> listenerClassOf(Object event)
    {
        // Only the direct superclass is read. An event two levels below DispatchEvent gets its
        // parent's first type argument, or null when the parent is not generic.
        Type superclass = event.getClass().getGenericSuperclass();
        if(superclass instanceof ParameterizedType)
        {
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // A type variable or a parameterized type such as List<X> is not a Class, so it also
            // gives null.
            if(type instanceof Class)
            {
                return (Class<T>) type;
            }
        }
        return null;
    }
}
