package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A title (publication) of the kiosk; its id is its bundle id.
 */
public class Title {

    protected String _id;
    protected String _name;
    protected HashMap<String, String> _metaDatas = new HashMap<String, String>();

    /**
     * @param title the server's title object
     */
    public Title(Map<String, Object> title) {
        _id = CollectionsUtils.optStringFromMap(title, "id", null);
        _name = CollectionsUtils.optStringFromMap(title, "name", null);
        Map<String, Object> metaDatas = CollectionsUtils.optHashMapFromMap(title, "metaDatas", null);
        if (metaDatas != null) {
            for (Map.Entry<String, Object> entry : metaDatas.entrySet()) {
                _metaDatas.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public HashMap<String, String> getMetaDatas() {
        return _metaDatas;
    }
}
