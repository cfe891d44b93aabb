package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the app's services, looked up by the type they are registered under.
 * A service is registered either as one shared instance or as a {@link ServiceFactory} that makes a
 * new instance on each look-up.
 */
public class ServiceLocator {

    /**
     * Makes the service each time it is looked up.
     */
    public interface ServiceFactory<T> {
        T create();
    }

    private static ServiceLocator sInstance;

    private final Map<Class<?>, Object> _services = new HashMap<>();

    public static synchronized ServiceLocator getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceLocator();
        }
        return sInstance;
    }

    public synchronized <T> void register(Class<T> type, T service) {
        // Registering again under the same type replaces the earlier instance or factory.
        _services.put(type, service);
    }

    public synchronized <T> void register(Class<T> type, ServiceFactory<T> factory) {
        _services.put(type, factory);
    }

    /**
     * @return the service registered under this type, a new one when a factory is registered, or null
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        Object service = _services.get(type);
        // A factory is only called when it isn't itself an instance of the type asked for, so a
        // ServiceFactory registered as the service comes back unchanged.
        if (service instanceof ServiceFactory && !type.isInstance(service)) {
            // create() runs while the locator's lock is held.
            return ((ServiceFactory<T>) service).create();
        }
        // Gives null for a type that was never registered.
        return (T) service;
    }
}
