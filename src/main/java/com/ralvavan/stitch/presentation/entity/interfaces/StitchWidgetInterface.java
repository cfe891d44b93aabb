package com.ralvavan.stitch.presentation.entity.interfaces;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.List;

/**
 * A widget of a store front and what it refers to.
 */
public interface StitchWidgetInterface {

    StitchWidgetType getType();

    /**
     * @return the id of the one element the widget shows
     */
    String getReference();

    /**
     * @return the ids of the elements the widget shows
     */
    List<String> getReferences();
}
