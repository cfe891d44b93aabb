package com.ralvavan.events;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that help to notify across module. This works with Generics.
 */
public class DispatchListenersManager
{

    /**
     * Listener lists keyed by the listener class given to addListener. It is a plain HashMap, so
     * there is no locking here; only the per-class lists tolerate changes while they are being
     * iterated.
     */
    private HashMap<Class<?>, CopyOnWriteArrayList<?>> _map;

    /**
     * Holder idiom: the JVM creates the first instance lazily, the first time getInstance touches
     * this class.
     */
    private static class DispatchListenersManagerHolder
    {
        private static DispatchListenersManager sInstance = new DispatchListenersManager();
    }

    /**
     * Private constructor
     */
    private DispatchListenersManager()
    {
        _map = new HashMap<Class<?>, CopyOnWriteArrayList<?>>();
    }

    /**
     * Get Instance of singleton
     * 
     * @return DispatchListenersManager
     */
    public static DispatchListenersManager getInstance()
    {
        return DispatchListenersManagerHolder.sInstance;
    }

    /**
     * Release of singleton. This will clear the HashMap of listeners and create a new instance for the singleton.
     */
    public static void releaseInstance()
    {
        // sInstance is always assigned once the holder is loaded, so this check only guards
        // against a null assignment elsewhere in the holder.
        if(DispatchListenersManagerHolder.sInstance != null)
        {
            // The old map is cleared, so anyone still holding the previous instance keeps an empty
            // manager rather than stale listeners.
            DispatchListenersManagerHolder.sInstance._map.clear();
        }
        // After this call, callers of getInstance get a fresh manager with no listeners
        // registered.
        DispatchListenersManagerHolder.sInstance = new DispatchListenersManager();
    }

    /**
     * This method notify each listener saved in the HashMap
     * 
     * @param event
     *            a {@link DispatchEvent}
     * @param <T>
     *            Generics T type of listener class
     */
    public <T> void perform(DispatchEvent<T> event)
    {
        try
        {
            Class<T> genericClass = event.getGenericClass();
            // An event whose class was never registered, or whose class is null, simply notifies
            // nobody.
            if(this._map.containsKey(genericClass))
            {
                CopyOnWriteArrayList<?> listeners = _map.get(genericClass);

                if(listeners != null && listeners.size() > 0)
                {
                    @SuppressWarnings("unchecked")
                    T[] listening = (T[]) listeners.toArray();
                    for (T listener : listening)
                    {
                        // addListener rejects nulls, so this check only matters if a list gets
                        // filled some other way.
                        if(listener != null)
                        {
                            event.dispatch(listener);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method notify each listener saved in the HashMap
     * 
     * @param event
     *            {@link DispatchEvent1}
     * @param param1
     *            Generics Param1 type of data for the dispatch method
     * @param <T>
     *            Generics T type of listener class
     * @param <Param1>
     *            Generics Param1 type
     */
    public <T, Param1> void perform(DispatchEvent1<T, Param1> event, Param1 param1)
    {
        try
        {
            Class<T> genericClass = event.getGenericClass();
            // Same flow as perform(DispatchEvent): snapshot, skip nulls, and stop at the first
            // exception.
            if(this._map.containsKey(genericClass))
            {
                CopyOnWriteArrayList<?> listeners = _map.get(genericClass);

                if(listeners != null && listeners.size() > 0)
                {
                    @SuppressWarnings("unchecked")
                    T[] listening = (T[]) listeners.toArray();

                    for (T listener : listening)
                    {
                        if(listener != null)
                        {
                            event.dispatch(listener, param1);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method notify each listener saved in the HashMap
     * 
     * @param event
     *            {@link DispatchEvent2}
     * @param param1
     *            Generics Param1 type of data for the dispatch method
     * @param param2
     *            Generics Param2 type of data for the dispatch method
     * @param <T>
     *            Generics T type of listener class
     * @param <Param1>
     *            Generics Param1 type
     * @param <Param2>
     *            Generics Param2 type
     */
    public <T, Param1, Param2> void perform(DispatchEvent2<T, Param1, Param2> event, Param1 param1, Param2 param2)
    {
        try
        {
            Class<T> genericClass = event.getGenericClass();
            // Same flow as perform(DispatchEvent): snapshot, skip nulls, and stop at the first
            // exception.
            if(this._map.containsKey(genericClass))
            {
                CopyOnWriteArrayList<?> listeners = _map.get(genericClass);

                if(listeners != null && listeners.size() > 0)
                {
                    @SuppressWarnings("unchecked")
                    T[] listening = (T[]) listeners.toArray();

                    for (T listener : listening)
                    {
                        if(listener != null)
                        {
                            event.dispatch(listener, param1, param2);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method notify each listener saved in the HashMap
     * 
     * @param event
     *            {@link DispatchEvent3}
     * @param param1
     *            Generics Param1 type of data for the dispatch method
     * @param param2
     *            Generics Param2 type of data for the dispatch method
     * @param param3
     *            Generics Param3 type of data for the dispatch method
     * @param <T>
     *            Generics T type of listener class
     * @param <Param1>
     *            Generics Param1 type
     * @param <Param2>
     *            Generics Param2 type
     * @param <Param3>
     *            Generics Param3 type
     */
    public <T, Param1, Param2, Param3> void perform(DispatchEvent3<T, Param1, Param2, Param3> event, Param1 param1,
            Param2 param2, Param3 param3)
    {
        try
        {
            Class<T> genericClass = event.getGenericClass();
            // Same flow as perform(DispatchEvent): snapshot, skip nulls, and stop at the first
            // exception.
            if(this._map.containsKey(genericClass))
            {
                CopyOnWriteArrayList<?> listeners = _map.get(genericClass);

                if(listeners != null && listeners.size() > 0)
                {
                    @SuppressWarnings("unchecked")
                    T[] listening = (T[]) listeners.toArray();

                    for (T listener : listening)
                    {
                        if(listener != null)
                        {
                            event.dispatch(listener, param1, param2, param3);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method notify each listener saved in the HashMap
     * 
     * @param event
     *            {@link DispatchEvent4}
     * @param param1
     *            Generics Param1 type of data for the dispatch method
     * @param param2
     *            Generics Param2 type of data for the dispatch method
     * @param param3
     *            Generics Param3 type of data for the dispatch method
     * @param param4
     *            Generics Param4 type of data for the dispatch method
     * @param <T>
     *            Generics T type of listener class
     * @param <Param1>
     *            Generics Param1 type
     * @param <Param2>
     *            Generics Param2 type
     * @param <Param3>
     *            Generics Param3 type
     * @param <Param4>
     *            Generics Param4 type
     */
    public <T, Param1, Param2, Param3, Param4> void perform(DispatchEvent4<T, Param1, Param2, Param3, Param4> event,
            Param1 param1, Param2 param2, Param3 param3, Param4 param4)
    {
        try
        {
            Class<T> genericClass = event.getGenericClass();
            // Same flow as perform(DispatchEvent): snapshot, skip nulls, and stop at the first
            // exception.
            if(this._map.containsKey(genericClass))
            {
                CopyOnWriteArrayList<?> listeners = _map.get(genericClass);

                if(listeners != null && listeners.size() > 0)
                {
                    @SuppressWarnings("unchecked")
                    T[] listening = (T[]) listeners.toArray();

                    for (T listener : listening)
                    {
                        if(listener != null)
                        {
                            event.dispatch(listener, param1, param2, param3, param4);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Utils on {@link Class#getGenericSuperclass()} to get Generics Class. It detect if
     * {@link Class#getGenericSuperclass()} is a {@link ParameterizedType} . If yes, it get
     * {@link ParameterizedType#getActualTypeArguments()} onthe first parameter.
     * 
     * @param object
     *            {@link DispatchEvent}
     * @return {@link Class}
     * @param <T>
     *            Generics T type
     */
    public <T> Class<?> getGenericClass(DispatchEvent<T> object)
    {
        // This only works when the event's runtime class directly extends a parameterized type,
        // for example an anonymous subclass like new DispatchEvent<Foo>(){}. A raw subclass gives
        // null here.
        Type mySuperclass = object.getClass().getGenericSuperclass();
        Class<?> tType = null;
        if(mySuperclass instanceof ParameterizedType)
        {
            // The cast throws ClassCastException when the first type argument is not a plain
            // Class, such as a type variable or another parameterized type.
            tType = (Class<?>) ((ParameterizedType) mySuperclass).getActualTypeArguments()[0];
        }
        return tType;
    }

    /**
     * Add a listener of generics listener class in the _map.
     * 
     * @param listener
     *            , listener to add
     * @param listenerClass
     *            , generics class of the listener
     */
    public <T> void addListener(Class<T> listenerClass, T listener)
    {
        // Null listeners are ignored, so perform never has to deal with them in practice.
        if(listener == null)
        {
            return;
        }
        
        // The list for a class is created on first registration and never removed, even after it
        // becomes empty.
        if(!_map.containsKey(listenerClass))
        {
            _map.put(listenerClass, new CopyOnWriteArrayList<Object>());
        }

        CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) _map.get(listenerClass);
        // Duplicates are rejected using equals, so one listener is notified at most once per
        // dispatch.
        if(!arrayList.contains(listener))
        {
            arrayList.add(listener);
        }
    }

    /**
     * Remove a listener of generics listener class in the _map.
     * 
     * @param listener
     *            , listener to remove
     * @param listenerClass
     *            , generics class of the listener
     */
    public <T> void removeListener(Class<?> listenerClass, T listener)
    {
        if(listener == null)
        {
            return;
        }
        
        // An unknown class or an unregistered listener is a no-op.
        if(_map.containsKey(listenerClass))
        {
            CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) _map.get(listenerClass);
            arrayList.remove(listener);
        }
    }
}
