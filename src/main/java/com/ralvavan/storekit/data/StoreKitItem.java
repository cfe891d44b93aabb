package com.ralvavan.storekit.data;

/**
 * One item of a store list: what it shows (its data, e.g. a cell's DTO) and the kind of view that
 * shows it.
 */
public class StoreKitItem {

    private final String _id;
    private final Object _data;
    /**
     * Set once, in the constructor. Null ids mark rows with no element, such as headers.
     */
    private final int _viewType;

    /**
     * @param id       the id of the shown element, null when it has none (headers, no-content)
     * @param viewType the adapter's view type of the item
     */
    public StoreKitItem(String id, Object data, int viewType) {
        _id = id;
        _data = data;
        _viewType = viewType;
    }

    public String getId() {
        return _id;
    }

    public Object getData() {
        return _data;
    }

    public int getViewType() {
        return _viewType;
    }
}
