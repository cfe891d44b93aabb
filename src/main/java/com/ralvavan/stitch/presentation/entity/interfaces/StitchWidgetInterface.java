package com.ralvavan.stitch.presentation.entity.interfaces;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.List;

/**
 * A widget of a store front and what it refers to.
 */
public interface StitchWidgetInterface {

    String getId();

    /**
     * For a StitchWidget, the info's type by name; a name this enum lacks throws.
     */
    StitchWidgetType getType();

    /**
     * @return the id of the one element the widget shows
     */
    String getReference();

    /**
     * @return the ids of the elements the widget shows
     */
    List<String> getReferences();

    /**
     * @return true for a widget the store does not show
     */
    boolean isHidden();

    /**
     * @return the store front the widget belongs to
     */
    Stitch getStitch();
}
