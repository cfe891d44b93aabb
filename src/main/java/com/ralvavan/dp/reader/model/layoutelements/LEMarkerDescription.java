package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An anchor of a scrolling sub-layout. Markers of one channel ("channel") split the scroll range
 * between them; the one at the current position is the channel's main marker.
 */
public class LEMarkerDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private final String _channel;

    public LEMarkerDescription(JSONObject json, Constants.Size pageSize) throws JSONException {
        super(json, pageSize);
        // Markers without "channel" all get the same default and so count as one channel.
        _channel = json.optString("channel", "");
    }

    public String getChannel() {
        return _channel;
    }
}
