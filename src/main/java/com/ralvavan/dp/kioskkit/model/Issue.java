package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An issue of the kiosk, as the kiosk server describes it.
 */
public class Issue implements Serializable {

    /**
     * Issue is serialized together with its Source list, and Source is Serializable too. Keeping
     * the UID fixed keeps stored instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    protected String _id;
    protected String _name;
    protected String _price;
    protected boolean _acquired;
    protected String _titleName;
    protected String _titleBundleId;
    protected int _version;
    protected List<String> _coverIdList = new ArrayList<>();
    protected List<Source> _sources = new ArrayList<>();

    /**
     * @param issue the server's issue object
     */
    public Issue(Map<String, Object> issue) {
        _id = CollectionsUtils.optStringFromMap(issue, "id", null);
        _name = CollectionsUtils.optStringFromMap(issue, "name", null);
        _price = CollectionsUtils.optStringFromMap(issue, "price", null);
        // An issue without the acquired key reads as not acquired.
        _acquired = CollectionsUtils.optBooleanFromMap(issue, "acquired", false);
        _titleName = CollectionsUtils.optStringFromMap(issue, "titleName", null);
        _titleBundleId = CollectionsUtils.optStringFromMap(issue, "titleBundleId", null);
        // 0 stands for a missing version.
        _version = CollectionsUtils.optIntFromMap(issue, "version", 0);
        _coverIdList = CollectionsUtils.optStringListFromMap(issue, "coverIds", new ArrayList<String>());
        // Each source map becomes a Source, and a missing sources key leaves the list empty. A
        // source whose type, kind or formatType names no constant throws, and that throw ends this
        // constructor too.
        for (HashMap<String, Object> source : CollectionsUtils.optHashMapListFromMap(issue, "sources", new ArrayList<HashMap<String, Object>>())) {
            _sources.add(new Source(source));
        }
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

    /**
     * @return the name of the title (magazine) the issue belongs to
     */
    public String getTitleName() {
        return _titleName;
    }

    /**
     * @return the id of the title the issue belongs to
     */
    public String getTitleBundleId() {
        return _titleBundleId;
    }

    /**
     * @return the issue's version; a new version gives its covers new urls
     */
    public int getVersion() {
        return _version;
    }

    /**
     * @return the image ids of the issue's cover, as the image service takes them
     */
    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    /**
     * @return the files the issue can be downloaded or read from
     */
    public List<Source> getSources() {
        // Returns the live list; changes made through it change the issue.
        return _sources;
    }
}
