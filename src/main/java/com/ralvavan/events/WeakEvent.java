package com.ralvavan.events;

import java.lang.ref.WeakReference;

/**
 * 
 * Class for having simple weak reference for an object.
 */
public class WeakEvent<T> implements java.util.EventListener
{

    /**
     * Holds the referent only weakly, so it can be garbage-collected while this wrapper is still
     * alive.
     */
    WeakReference<T> ref;

    /**
     * Create a Weak reference of the given object.
     * 
     * @param referent object to reference
     */
    public WeakEvent(T referent)
    {
        ref = new WeakReference<T>(referent);
    }
    
    
    /**
     * Get reference of the T
     * @return the reference of T
     */
    public T getRef()
    {
    	// Returns null once the referent has been collected, so callers must check the result.
    	return ref.get();
    }
    

}
