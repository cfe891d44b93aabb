package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

/**
 * Helpers for listener lists that hold their listeners through {@link WeakEvent}s, so that a
 * listener nobody else keeps is collected and then dropped from the list.
 */
public class WeakEventUtils
{
    /**
     * The WeakEvent holds event weakly. The caller must keep its own reference, or the listener is
     * collected and stops being called.
     */
    public static <T> WeakEvent<T> create(T event)
    {
        return new WeakEvent<T>(event);
    }

    /**
     * Removes the entries of this listener, and those whose listener was collected.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void removeWeakEvent(EventListenerList list, Object event)
    {
        for (WeakEvent weakEvent : list.getListeners(WeakEvent.class))
        {
            Object ref = weakEvent.getRef();
            // Compared by identity, so an equal but different listener object stays registered.
            if(ref == null || ref == event)
            {
                list.remove(WeakEvent.class, weakEvent);
            }
        }
    }

    /**
     * Drops only the WeakEvent entries; listeners registered under another class stay.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void clearWeakEvents(EventListenerList list)
    {
        for (WeakEvent weakEvent : list.getListeners(WeakEvent.class))
        {
            list.remove(WeakEvent.class, weakEvent);
        }
    }

    public static <E, V> void fireWeakEvent(Object sender, EventListenerList list, FireListener<E, V> fireListener)
    {
        // process receives a null value, for listeners that take none.
        fireWeakEvent(sender, list, fireListener, null);
    }

    /**
     * Calls each listener still alive through fireListener; entries whose listener was collected
     * are removed on the way.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <E, V> void fireWeakEvent(Object sender, EventListenerList list, FireListener<E, V> fireListener,
            V value)
    {
        for (WeakEvent weakEvent : list.getListeners(WeakEvent.class))
        {
            // This cast is unchecked, so a listener of another type fails where process uses it,
            // not here.
            E event = (E) weakEvent.getRef();
            if(event == null)
            {
                // Collected listeners are pruned here too, so a list that is only fired still
                // shrinks.
                list.remove(WeakEvent.class, weakEvent);
            }
            else
            {
                fireListener.process(sender, event, value);
            }
        }
    }
}
