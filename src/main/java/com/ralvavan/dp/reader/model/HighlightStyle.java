package com.ralvavan.dp.reader.model;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * How the hits of a search are marked on a page: a filled box of a colour and opacity, grown by a
 * padding, with an optional border of a thickness.
 */
public class HighlightStyle {

    private final int _color;
    private final float _alpha;
    private final float _padding;
    private final Integer _borderColor;
    private final float _thickness;

    HighlightStyle(JSONObject json) {
        // parseColor accepts #RRGGBB, #AARRGGBB or a colour name and throws
        // IllegalArgumentException for anything else.
        _color = Color.parseColor(json.optString("color", "#FFEB3B"));
        // Defaults to half opacity.
        _alpha = (float) json.optDouble("alpha", 0.5);
        _padding = (float) json.optDouble("padding", 2);
        // Null when the key is absent, meaning no border; the thickness is read either way.
        _borderColor = json.has("borderColor") ? Color.parseColor(json.optString("borderColor")) : null;
        _thickness = (float) json.optDouble("thickness", 1);
    }

    public int getColor() {
        return _color;
    }

    public float getAlpha() {
        return _alpha;
    }

    public float getPadding() {
        return _padding;
    }

    /**
     * @return the border's colour, or null for no border
     */
    public Integer getBorderColor() {
        return _borderColor;
    }

    public float getThickness() {
        return _thickness;
    }
}
