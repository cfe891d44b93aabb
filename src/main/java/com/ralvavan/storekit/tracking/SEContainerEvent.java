/*
 * Carries the data of one tracking event about a store container. Each setter stores the reference
 * it is given and returns the same event, so a sender can fill it in one chained expression, and
 * each getter hands that value back unchanged. Nothing is checked or copied. Any field never set
 * reads as null, and a reader sees the values set last.
 */
package com.ralvavan.storekit.tracking;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;

/**
 * A tracking event about a container of store elements: the element shown, the widget and store
 * front it is in, its analytics label and the screen.
 */
public class SEContainerEvent extends GlobalStitchEvent {

    /**
     * Each reference starts null and changes only through its setter. No field is required, so
     * readers must allow null for any of them.
     */
    private Issue _issueRef;
    private Title _titleRef;
    private StitchWidgetInterface _elementRef;
    private String _reference;
    private Stitch _stitchRef;
    private String _currentViewName;

    public SEContainerEvent setIssueRef(Issue issueRef) {
        _issueRef = issueRef;
        return this;
    }

    public SEContainerEvent setTitleRef(Title titleRef) {
        _titleRef = titleRef;
        return this;
    }

    public SEContainerEvent setElementRef(StitchWidgetInterface elementRef) {
        _elementRef = elementRef;
        return this;
    }

    /**
     * @param reference the element's analytics label
     */
    public SEContainerEvent setReference(String reference) {
        // The label is stored as given, including null or an empty string.
        _reference = reference;
        return this;
    }

    public SEContainerEvent setStitchRef(Stitch stitchRef) {
        _stitchRef = stitchRef;
        return this;
    }

    public SEContainerEvent setCurrentViewName(String currentViewName) {
        _currentViewName = currentViewName;
        return this;
    }

    public Issue getIssueRef() {
        return _issueRef;
    }

    public Title getTitleRef() {
        return _titleRef;
    }

    public StitchWidgetInterface getElementRef() {
        return _elementRef;
    }

    public String getReference() {
        return _reference;
    }

    public Stitch getStitchRef() {
        return _stitchRef;
    }

    public String getCurrentViewName() {
        return _currentViewName;
    }
}
