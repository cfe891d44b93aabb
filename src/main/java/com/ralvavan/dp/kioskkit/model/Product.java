package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * A store product: an issue or a subscription to a title.
 */
public class Product {

    protected String _productId;
    protected String _itemId;
    protected String _name;
    protected String _price;
    protected boolean _subscription;

    /**
     * @param product the server's product object
     */
    public Product(Map<String, Object> product) {
        _productId = CollectionsUtils.optStringFromMap(product, "productId", null);
        // For a subscription this is a title id, otherwise an issue id. Read it together with
        // isSubscription().
        _itemId = CollectionsUtils.optStringFromMap(product, "itemId", null);
        _name = CollectionsUtils.optStringFromMap(product, "name", null);
        _price = CollectionsUtils.optStringFromMap(product, "price", null);
        // Only the exact lowercase "subscription" marks a subscription. A missing type,
        // "SUBSCRIPTION" or any other value leaves it false.
        _subscription = "subscription".equals(CollectionsUtils.optStringFromMap(product, "type", null));
    }

    /**
     * @return the id of the product in the in-app store
     */
    public String getProductId() {
        return _productId;
    }

    /**
     * @return the id of the issue, or of the title of a subscription
     */
    public String getItemId() {
        return _itemId;
    }

    public String getName() {
        return _name;
    }

    public String getPrice() {
        return _price;
    }

    public boolean isSubscription() {
        return _subscription;
    }
}
