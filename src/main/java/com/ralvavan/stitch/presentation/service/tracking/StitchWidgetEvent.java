/*
 * Holds a widget tracking event's label, widget and store front, each null until set. Every setter
 * returns this, so calls can be chained. setType returns GlobalStitchEvent, though, so it must
 * come last in a chain or the result must be cast back.
 */
package com.ralvavan.stitch.presentation.service.tracking;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * A tracking event about a widget of the store: its label, the widget and its store front.
 */
public class StitchWidgetEvent extends GlobalStitchEvent {

    private String _reference;
    private StitchWidgetInterface _elementRef;
    private Stitch _stitchRef;

    public StitchWidgetEvent setReference(String reference) {
        _reference = reference;
        return this;
    }

    public StitchWidgetEvent setElementRef(StitchWidgetInterface elementRef) {
        _elementRef = elementRef;
        return this;
    }

    public StitchWidgetEvent setStitchRef(Stitch stitchRef) {
        _stitchRef = stitchRef;
        return this;
    }

    public String getReference() {
        return _reference;
    }

    public StitchWidgetInterface getElementRef() {
        return _elementRef;
    }

    public Stitch getStitchRef() {
        return _stitchRef;
    }
}
