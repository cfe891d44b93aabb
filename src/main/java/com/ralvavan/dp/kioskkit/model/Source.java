package com.ralvavan.dp.kioskkit.model;

import android.graphics.Point;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * A downloadable source (file) of an issue: what it holds, how it is packed, and the screen it
 * was made for.
 */
public class Source implements Serializable {

    /**
     * Kept fixed so sources serialized inside an Issue stay readable.
     */
    private static final long serialVersionUID = 1L;

    protected String _id;
    protected SourceInfo.SourceType _type;
    protected SourceInfo.SourceKind _kind;
    protected SourceInfo.SourceFormatType _formatType;
    protected String _drm;
    protected int _screenDensity;
    protected float _screenDiagonal;
    protected int _resolutionWidth;
    protected int _resolutionHeight;
    protected int _screenSize;
    protected String _url;

    /**
     * @param source the server's source object: id, type (CONTENT/PREVIEW), kind
     *               (SINGLE_PART/MULTI_PART), formatType, drm, screenDensity (dpi), screenDiagonal
     *               (inches), resolution ("1536x2048"), screenSize (smallest width in dp) and url
     *               (of its zip archive)
     */
    public Source(Map<String, Object> source) {
        _id = CollectionsUtils.optStringFromMap(source, "id", null);
        // The default applies only when the key gives no value. A string naming no constant makes
        // valueOf throw IllegalArgumentException, so no Source is made.
        _type = SourceInfo.SourceType.valueOf(CollectionsUtils.optStringFromMap(source, "type", "CONTENT"));
        _kind = SourceInfo.SourceKind.valueOf(CollectionsUtils.optStringFromMap(source, "kind", "SINGLE_PART"));
        _formatType = SourceInfo.SourceFormatType.valueOf(CollectionsUtils.optStringFromMap(source, "formatType", "AVEPDF"));
        _drm = CollectionsUtils.optStringFromMap(source, "drm", null);
        // 0 means unknown for density, diagonal and screen size.
        _screenDensity = CollectionsUtils.optIntFromMap(source, "screenDensity", 0);
        _screenDiagonal = CollectionsUtils.optFloatFromMap(source, "screenDiagonal", 0);
        _screenSize = CollectionsUtils.optIntFromMap(source, "screenSize", 0);
        _url = CollectionsUtils.optStringFromMap(source, "url", null);
        String resolution = CollectionsUtils.optStringFromMap(source, "resolution", null);
        // matches() needs the whole string, so "1536x2048" gives width 1536 and height 2048. Null
        // or anything else, e.g. "1536*2048", leaves both sides at 0. A side too long for an int
        // makes parseInt throw NumberFormatException.
        if (resolution != null && resolution.matches("\\d+x\\d+")) {
            String[] sides = resolution.split("x");
            _resolutionWidth = Integer.parseInt(sides[0]);
            _resolutionHeight = Integer.parseInt(sides[1]);
        }
    }

    /**
     * Copies field by field for subclasses. A field added to Source must be added here too, or
     * copies lose it.
     */
    protected Source(Source source) {
        _id = source._id;
        _type = source._type;
        _kind = source._kind;
        _formatType = source._formatType;
        _drm = source._drm;
        _screenDensity = source._screenDensity;
        _screenDiagonal = source._screenDiagonal;
        _resolutionWidth = source._resolutionWidth;
        _resolutionHeight = source._resolutionHeight;
        _screenSize = source._screenSize;
        _url = source._url;
    }

    public String getId() {
        return _id;
    }

    public SourceInfo.SourceType getType() {
        return _type;
    }

    public SourceInfo.SourceKind getKind() {
        return _kind;
    }

    public SourceInfo.SourceFormatType getFormatType() {
        return _formatType;
    }

    /**
     * @return the DRM of the source's files, null when they are not protected
     */
    public String getDRM() {
        return _drm;
    }

    public int getScreenDensity() {
        return _screenDensity;
    }

    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    /**
     * @return the page size in pixels the source was made for, null if unknown
     */
    public Point getResolution() {
        // Null when either side is 0, i.e. when the resolution was missing or malformed. Each call
        // makes a new Point.
        return _resolutionWidth > 0 && _resolutionHeight > 0 ? new Point(_resolutionWidth, _resolutionHeight) : null;
    }

    /**
     * @return the smallest screen width in dp the source was made for (320, 480, 600, 720), 0 if
     * unknown
     */
    public int getScreenSize() {
        return _screenSize;
    }

    /**
     * @return the address of the source's zip archive, null if unknown
     */
    public String getUrl() {
        return _url;
    }
}
