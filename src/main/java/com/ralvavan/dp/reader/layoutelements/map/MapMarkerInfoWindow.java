/*
 * A white, vertically stacked box with 8 dip padding on every side that holds the text of a map
 * marker's window; addInfoWindow rebuilds its content on each call, so one instance can serve
 * successive markers.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * The window shown above a tapped pin: its title and snippet.
 */
public class MapMarkerInfoWindow extends LinearLayout {

    public MapMarkerInfoWindow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = Pixels.convertDipsToPixels(8);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * @param boldTitle true to set the title in bold above the snippet
     */
    public void addInfoWindow(String title, String snippet, boolean boldTitle) {
        // Drops the previous title and snippet so repeated calls replace the content instead of
        // stacking it.
        removeAllViews();
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        if (boldTitle) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        addView(titleView);
        // A null or empty snippet adds no second line, leaving the title alone.
        if (snippet != null && !snippet.isEmpty()) {
            TextView snippetView = new TextView(getContext());
            snippetView.setText(snippet);
            snippetView.setTextColor(Color.DKGRAY);
            addView(snippetView);
        }
    }
}
