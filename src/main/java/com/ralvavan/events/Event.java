package com.ralvavan.events;

import android.annotation.SuppressLint;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class if you need to add a simple event to an object.
 * <p>
 * Exemple: {@code protected Event<TestObject> _testEvent = new Event<TestObject>();}
 * <p>
 * {@code _testEvent.dispatch(this, new TestObject());}
 * </p>
 * </p>
 * @see Event#dispatch(Object, Object)
 * @see EventListener#onNotify(Object, Object)
 */
public class Event<M>
{

    /**
     * The list is created lazily on the first add, so it stays null until then. The copy-on-write
     * list lets listeners remove themselves during dispatch.
     */
    private CopyOnWriteArrayList<EventListener<M>> listeners;

    /**
     * Add an {@link EventListener} to an Event.
     *
     * @param item {@link EventListener}
     */
    @SuppressWarnings("all")
    @SuppressLint("NewApi")
    public void add(EventListener<M> item)
    {
        if(listeners == null)
        {
            listeners = new CopyOnWriteArrayList<EventListener<M>>();
        }
        // Null items are dropped, so dispatch never calls onNotify on null. Duplicates are
        // allowed, and each copy is notified.
        if(item != null)
        {
            listeners.add(item);
        }
    }

    /**
     * Dispatch method for notify all the listeners added to the current Event.
     *
     * @param sender the object sending this even 
     * @param message value
     */
    public void dispatch(Object sender, M message)
    {
        if(listeners != null)
        {
            // Iteration runs over a snapshot, so an exception thrown by any listener stops the
            // loop and propagates to the caller.
            for (EventListener<M> listener : listeners)
            {
                listener.onNotify(sender, message);
            }
        }
    }

    /**
     * Remove an {@link EventListener} from an Event. Does nothing if no listener has been added yet. The removed listener no longer receives the dispatched events.
     *
     * @param itemToRemove {@link EventListener}
     * @see EventListener
     */
    public void remove(EventListener<?> itemToRemove)
    {
        if(listeners != null && itemToRemove != null)
        {
            listeners.remove(itemToRemove);
        }
    }
}
