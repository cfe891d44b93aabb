package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A widget of a store front as the kiosk server sends it: the fields common to every widget, read
 * by WidgetInfo, and the whole map, from which each kind of widget reads its own fields.
 */
public class StitchWidgetInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> _source;

    public StitchWidgetInfo(final Context context, final Map<String, Object> widgetInfo) {
        super(context, widgetInfo);
        // A copy, so later changes to the caller's map do not reach the kept widget; a null map
        // gives an empty source, never null.
        _source = widgetInfo != null ? new HashMap<>(widgetInfo) : new HashMap<String, Object>();
    }

    public Map<String, Object> getSource() {
        return _source;
    }
}
