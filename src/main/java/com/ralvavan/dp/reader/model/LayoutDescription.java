package com.ralvavan.dp.reader.model;

/**
 * What a layout is made for: the orientation of the screen.
 */
public class LayoutDescription {

    public static final int LAYOUT_ORIENTATION_VERTICAL = 0;
    public static final int LAYOUT_ORIENTATION_HORIZONTAL = 1;

    private final int _orientation;

    LayoutDescription(String orientation) {
        // Only the exact lower-case "horizontal" gives a horizontal layout. Any other value, or
        // none, is vertical.
        _orientation = "horizontal".equals(orientation) ? LAYOUT_ORIENTATION_HORIZONTAL : LAYOUT_ORIENTATION_VERTICAL;
    }

    public int getOrientation() {
        return _orientation;
    }
}
