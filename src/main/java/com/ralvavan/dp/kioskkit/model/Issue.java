package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * An issue of the kiosk, as the kiosk server describes it.
 */
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String _id;
    protected String _name;
    protected String _price;
    protected boolean _acquired;

    /**
     * @param issue the server's issue object
     */
    public Issue(Map<String, Object> issue) {
        _id = CollectionsUtils.optStringFromMap(issue, "id", null);
        _name = CollectionsUtils.optStringFromMap(issue, "name", null);
        _price = CollectionsUtils.optStringFromMap(issue, "price", null);
        _acquired = CollectionsUtils.optBooleanFromMap(issue, "acquired", false);
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the price as the store shows it, e.g. "2,99 €"
     */
    public String getPrice() {
        return _price;
    }

    public boolean isAcquired() {
        return _acquired;
    }
}
