package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A category of the kiosk, grouping titles and issues.
 */
public class Category {

    protected String _id;
    protected String _name;
    protected List<String> _imageIdList;

    /**
     * @param category the server's category object
     */
    public Category(Map<String, Object> category) {
        // A missing id or name stays null. A missing imageIds key falls back to an empty list.
        _id = CollectionsUtils.optStringFromMap(category, "id", null);
        _name = CollectionsUtils.optStringFromMap(category, "name", null);
        _imageIdList = CollectionsUtils.optStringListFromMap(category, "imageIds", new ArrayList<String>());
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the ids of the images that make the category's cover
     */
    public List<String> getImageIdList() {
        // Returns the held list itself, so changes made through it reach this category.
        return _imageIdList;
    }
}
