package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * A card widget: one element shown with a label.
 */
public interface StitchWidgetCardInterface extends StitchWidgetInterface {

    /**
     * Empty, not null, when the server gives no label.
     */
    String getLabel();
}
