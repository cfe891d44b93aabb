/*
 * Holds the cover ids and version that CoverManager's url provider reads through setCoverParams to
 * build or look up a cover url. Equality covers both fields, with the ids compared in list order.
 */
package com.ralvavan.stitch.domain.model.service;

import java.util.ArrayList;
import java.util.List;

public class CoverParams {
    private List<String> _coverIdList;
    private int _version;

    public CoverParams(String coverId) {
        // The single id goes into a new list that can still be changed.
        _coverIdList = new ArrayList<>();
        _coverIdList.add(coverId);
    }

    public CoverParams(List<String> coverIdList) {
        // Keeps the caller's list, not a copy, and leaves the version at 0.
        _coverIdList = coverIdList;
    }

    public CoverParams(List<String> coverIdList, int version) {
        _coverIdList = coverIdList;
        _version = version;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public void setCoverIdList(List<String> coverIdList) {
        _coverIdList = coverIdList;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CoverParams that = (CoverParams) o;

        if (_version != that._version) return false;
        // Lists compare element by element in order, so [a,b] and [b,a] differ, just as the joined
        // key CoverManager builds from them differs.
        return _coverIdList != null ? _coverIdList.equals(that._coverIdList) : that._coverIdList == null;

    }

    @Override
    public int hashCode() {
        int result = _coverIdList != null ? _coverIdList.hashCode() : 0;
        result = 31 * result + _version;
        return result;
    }
}
