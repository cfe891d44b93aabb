package com.ralvavan.afdptemplatenextgen.data;

import com.ralvavan.storekit.data.StoreKitItem;

/**
 * An item of the NextGen app's lists (library titles, issues, last read header).
 */
public class NextGenItem extends StoreKitItem {

    /**
     * Adds nothing to StoreKitItem; all three values are passed on as they are.
     */
    public NextGenItem(String id, Object data, int viewType) {
        super(id, data, viewType);
    }
}
