package com.ralvavan.utils;

import java.lang.reflect.Array;
import java.util.EventListener;

/**
 * List of listeners kept by their listener class (as javax.swing.event.EventListenerList, which
 * Android lacks). Changes copy the array, so a fire in progress keeps iterating its own snapshot
 * while listeners are added or removed.
 */
public class EventListenerList
{
    /**
     * Pairs of (listener class, listener).
     */
    private volatile Object[] _listenerList = new Object[0];

    public synchronized <T extends EventListener> void add(Class<T> t, T l)
    {
        // Null listeners are ignored, so getListeners never returns null items.
        if(l == null)
        {
            return;
        }
        // Every change builds a new array and publishes it through the volatile field, so readers
        // never see a list that is half built.
        Object[] list = new Object[_listenerList.length + 2];
        System.arraycopy(_listenerList, 0, list, 0, _listenerList.length);
        list[list.length - 2] = t;
        list[list.length - 1] = l;
        _listenerList = list;
    }

    /**
     * Removes the last entry of this listener under this class.
     */
    public synchronized <T extends EventListener> void remove(Class<T> t, T l)
    {
        Object[] list = _listenerList;
        // Searches from the end, so with duplicates the one added last goes; when nothing matches,
        // nothing changes.
        for (int i = list.length - 2; i >= 0; i -= 2)
        {
            // Class and listener are matched by identity, not by equals.
            if(list[i] == t && list[i + 1] == l)
            {
                Object[] tmp = new Object[list.length - 2];
                System.arraycopy(list, 0, tmp, 0, i);
                System.arraycopy(list, i + 2, tmp, i, list.length - i - 2);
                _listenerList = tmp;
                return;
            }
        }
    }

    /**
     * @return the listeners added under class t, in the order they were added
     */
    @SuppressWarnings("unchecked")
    public <T extends EventListener> T[] getListeners(Class<T> t)
    {
        // Not synchronized: a single read of the volatile field gives one snapshot for both the
        // count pass and the fill pass.
        Object[] list = _listenerList;
        int count = 0;
        for (int i = 0; i < list.length; i += 2)
        {
            if(list[i] == t)
            {
                count++;
            }
        }
        // A typed array of class t, which is empty rather than null when nothing matches.
        T[] result = (T[]) Array.newInstance(t, count);
        for (int i = 0, j = 0; i < list.length; i += 2)
        {
            if(list[i] == t)
            {
                result[j++] = (T) list[i + 1];
            }
        }
        return result;
    }
}
