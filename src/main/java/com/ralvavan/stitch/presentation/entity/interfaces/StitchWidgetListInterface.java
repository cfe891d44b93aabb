package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * A list or grid of issues, titles or categories (its references), under a label.
 */
public interface StitchWidgetListInterface extends StitchWidgetInterface {

    /**
     * Empty, not null, when the server gives no label.
     */
    String getLabel();

    /**
     * @return the height of the widget's cells in pixels
     */
    int getHeight();
}
