/*
 * Keeps an event's properties in an EnumMap, one value per key: putProperty overwrites a repeated
 * key and returns the event for chaining, and toString lists the entries in the keys' declaration
 * order.
 */
package com.ralvavan.analyticsmanagerlibrary;

import java.util.EnumMap;
import java.util.Map;

/**
 * An analytics event: a set of properties.
 */
public class DefaultAnalyticsEvent {

    public enum AnalyticsPropertyKeys {
        USER_ID, CATEGORY, ACTION
    }

    private final Map<AnalyticsPropertyKeys, String> _properties = new EnumMap<>(AnalyticsPropertyKeys.class);

    public DefaultAnalyticsEvent putProperty(AnalyticsPropertyKeys key, String value) {
        _properties.put(key, value);
        return this;
    }

    public String getProperty(AnalyticsPropertyKeys key) {
        return _properties.get(key);
    }

    @Override
    public String toString() {
        return _properties.toString();
    }
}
