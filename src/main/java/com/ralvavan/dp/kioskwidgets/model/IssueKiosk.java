package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.observer.IObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An issue as the kiosk's screens show it: its sources carry their download state, and observers
 * (cells) are told when that state has been bound again.
 */
public class IssueKiosk extends Issue {

    private static final long serialVersionUID = 1L;

    /**
     * The sources by id, in the server's order.
     */
    private final Map<String, SourceKiosk> _sourcesKiosk = new LinkedHashMap<>();

    private boolean _binded;

    /**
     * Not serialized: an issue passed to another screen starts with no observers.
     */
    private transient List<IObserver<IssueKiosk>> _observers;

    public IssueKiosk(Issue issue) {
        // Built empty, then filled from the given issue field by field. New fields of Issue must
        // be copied here too.
        super(null);
        _id = issue.getId();
        _name = issue.getName();
        _price = issue.getPrice();
        _acquired = issue.isAcquired();
        _titleName = issue.getTitleName();
        _titleBundleId = issue.getTitleBundleId();
        _version = issue.getVersion();
        _coverIdList = issue.getCoverIdList();
        _sources = issue.getSources();
        // Two sources with the same id leave one entry, the later source, at the first one's
        // place.
        for (Source source : _sources) {
            _sourcesKiosk.put(source.getId(), new SourceKiosk(source));
        }
    }

    /**
     * Names the issue's title after the title found for it.
     */
    public void setTitle(Title title) {
        // Only the name is taken. The bundle id stays the issue's own.
        _titleName = title.getName();
    }

    public Map<String, SourceKiosk> getSourcesKiosk() {
        // The live map, not a copy: changes to it show in this issue.
        return _sourcesKiosk;
    }

    public SourceKiosk getSourceKiosk(String sourceId) {
        return _sourcesKiosk.get(sourceId);
    }

    /**
     * @return the first source of the given type, null if the issue has none
     */
    public SourceKiosk getSourceKiosk(SourceInfo.SourceType sourceType) {
        for (SourceKiosk sourceKiosk : _sourcesKiosk.values()) {
            if (sourceKiosk.getType() == sourceType) {
                return sourceKiosk;
            }
        }
        return null;
    }

    /**
     * @return true once the sources' download state has been read from the download manager
     */
    public boolean isBinded() {
        return _binded;
    }

    public void setBinded(boolean binded) {
        _binded = binded;
    }

    private List<IObserver<IssueKiosk>> getObservers() {
        // Built lazily, because the transient list is null after the issue is deserialized.
        if (_observers == null) {
            _observers = new ArrayList<>();
        }
        return _observers;
    }

    public void addObserver(IObserver<IssueKiosk> observer) {
        // Adding an observer twice keeps it once, compared by equals.
        if (!getObservers().contains(observer)) {
            getObservers().add(observer);
        }
    }

    public void removeObserver(IObserver<IssueKiosk> observer) {
        getObservers().remove(observer);
    }

    public void notifyObservers() {
        // Iterates over a copy, so an observer may remove itself while being told.
        for (IObserver<IssueKiosk> observer : new ArrayList<>(getObservers())) {
            observer.updateModel(this);
        }
    }
}
