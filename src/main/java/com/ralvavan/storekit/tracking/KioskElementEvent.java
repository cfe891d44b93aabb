/*
 * Carries the data of one tracking event about a kiosk element. The setters taken from the
 * container event are overridden only to return this class, so a chain of calls keeps the source
 * and exception setters in reach; the source and the exception are stored here, everything else in
 * the parent.
 */
package com.ralvavan.storekit.tracking;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * A tracking event about an element of the kiosk (issue, title, source): what was done with it,
 * from which container, and the exception of a failure.
 */
public class KioskElementEvent extends SEContainerEvent {

    /**
     * Null until setSourceRef is called.
     */
    private Source _sourceRef;
    private Exception _exception;

    @Override
    public KioskElementEvent setIssueRef(Issue issueRef) {
        super.setIssueRef(issueRef);
        return this;
    }

    @Override
    public KioskElementEvent setTitleRef(Title titleRef) {
        super.setTitleRef(titleRef);
        return this;
    }

    public KioskElementEvent setSourceRef(Source sourceRef) {
        _sourceRef = sourceRef;
        return this;
    }

    @Override
    public KioskElementEvent setElementRef(StitchWidgetInterface elementRef) {
        super.setElementRef(elementRef);
        return this;
    }

    @Override
    public KioskElementEvent setReference(String reference) {
        super.setReference(reference);
        return this;
    }

    @Override
    public KioskElementEvent setStitchRef(Stitch stitchRef) {
        super.setStitchRef(stitchRef);
        return this;
    }

    @Override
    public KioskElementEvent setCurrentViewName(String currentViewName) {
        super.setCurrentViewName(currentViewName);
        return this;
    }

    /**
     * Stored as given, and null until set, so an event without a failure has none.
     */
    public KioskElementEvent setException(Exception exception) {
        _exception = exception;
        return this;
    }

    public Source getSourceRef() {
        return _sourceRef;
    }

    public Exception getException() {
        return _exception;
    }
}
