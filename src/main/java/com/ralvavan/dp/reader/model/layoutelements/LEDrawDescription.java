/*
 * Reads a drawing element's tool, colour, brush size and optional starting image path, after the
 * base class has read its placement.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentJson;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A drawing surface: its tool ("tool": brush, eraser or fill), colour ("color", #RRGGBB), brush
 * size in page units ("brushSize") and the picture it starts with ("image", optional).
 */
public class LEDrawDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    public enum Tool {
        BRUSH, ERASER, FILL
    }

    private final Tool _tool;
    private final int _color;
    private final double _brushSize;
    private final String _imagePath;

    public LEDrawDescription(JSONObject json, Constants.Size pageSize, String documentPath) throws JSONException {
        super(json, pageSize);
        // The tool string is upper-cased with Locale.US before valueOf, so "eraser" or "Eraser"
        // both give ERASER. Any name other than the three tools throws IllegalArgumentException.
        _tool = Tool.valueOf(json.optString("tool", "brush").toUpperCase(Locale.US));
        // Color.parseColor returns a packed ARGB int and throws IllegalArgumentException for text
        // it cannot parse. The default is opaque black.
        _color = Color.parseColor(json.optString("color", "#000000"));
        _brushSize = json.optDouble("brushSize", 8);
        _imagePath = DocumentJson.path(json, "image", documentPath);
    }

    public Tool getTool() {
        return _tool;
    }

    public int getColor() {
        return _color;
    }

    public double getBrushSize() {
        return _brushSize;
    }

    public String getImagePath() {
        return _imagePath;
    }
}
