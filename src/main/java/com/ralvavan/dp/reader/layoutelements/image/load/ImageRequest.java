package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Point;

/**
 * An image file to decode, and the size it is shown at (null for its full size).
 */
public class ImageRequest {

    private final String _path;
    /**
     * LayoutElement passes the view's size in pixels.
     */
    private final Point _reqSize;

    public ImageRequest(String path, Point reqSize) {
        _path = path;
        _reqSize = reqSize;
    }

    public String getPath() {
        return _path;
    }

    public Point getReqSize() {
        return _reqSize;
    }
}
