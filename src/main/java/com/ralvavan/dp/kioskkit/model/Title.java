package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A title (publication) of the kiosk; its id is its bundle id.
 */
public class Title {

    protected String _id;
    protected String _name;
    /**
     * Never null: stays empty when the server sends no metaDatas.
     */
    protected HashMap<String, String> _metaDatas = new HashMap<String, String>();
    protected Date _creationDate;
    protected List<String> _coverIdList;

    /**
     * @param title the server's title object
     */
    public Title(Map<String, Object> title) {
        _id = CollectionsUtils.optStringFromMap(title, "id", null);
        _name = CollectionsUtils.optStringFromMap(title, "name", null);
        _coverIdList = CollectionsUtils.optStringListFromMap(title, "coverIds", new ArrayList<String>());
        try {
            String creationDate = CollectionsUtils.optStringFromMap(title, "creationDate", null);
            // Reads only "yyyy-MM-dd" with Locale.US, as midnight in the device's default time
            // zone. A missing or unparseable date leaves null, and no exception leaves the
            // constructor.
            _creationDate = creationDate != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(creationDate) : null;
        } catch (ParseException e) {
            _creationDate = null;
        }
        Map<String, Object> metaDatas = CollectionsUtils.optHashMapFromMap(title, "metaDatas", null);
        if (metaDatas != null) {
            for (Map.Entry<String, Object> entry : metaDatas.entrySet()) {
                // Values become strings through String.valueOf, so 3 becomes "3" and a null value
                // becomes "null".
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

    /**
     * @return the day the title was created, null when the server gives none
     */
    public Date getCreationDate() {
        return _creationDate;
    }

    /**
     * @return the image ids of the title's cover (its latest issue's)
     */
    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public HashMap<String, String> getMetaDatas() {
        return _metaDatas;
    }
}
