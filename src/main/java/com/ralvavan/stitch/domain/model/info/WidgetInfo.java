/*
 * Abstract base for the description of one widget, read from a decoded map with normalisation
 * along the way: the background color is validated, heights and content sizes are converted from
 * dips to pixels, and the legacy STORE_MODEL type is read as STITCH. The map constructor first
 * chains to the no-arg constructor, so every key missing from the map keeps a non-null default.
 * References, images and extra fields are kept both as a parsed value and as a raw string.
 * Instances and the nested Content are Serializable.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WidgetInfo implements Serializable {

    /**
     * Fixed at 1; serialized data is only read back while this value matches, so changing it makes
     * previously stored instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    static final String LOG_TAG = "WidgetInfo";

    /**
     * The map's "type" string must equal one of these names exactly, case included, to be
     * recognised; anything else becomes UNKNOWN.
     */
    public enum WidgetType {
        /**
         * Type for widget that should be ignored
         */
        UNKNOWN,
        /**
         * Type for widget containing a stitch
         */
        STITCH,
        /**
         * Type for widget containing a categoryId
         */
        CATEGORY,
        /**
         * Type for widget containing Featured Items list.
         */
        FEATURED_ITEM,
        /**
         * Type for widget to display a HTML web
         */
        HTML_WEB,
        /**
         * Type for widget to display a VOD Video
         */
        VIDEO,
        /**
         * Type for widget to display a view
         */
        VIEW,
        /**
         * Widget that contains issues.
         */
        ISSUE,
        /**
         * Widget that contains one title.
         */
        TITLE,
        /**
         * Widget that contains informations to allow user to suscribe to the store
         */
        SUBSCRIPTION
    }

    /**
     * The leading underscores let the raw "_self" and "_blank" values match these names through
     * Enum.valueOf.
     */
    public enum WidgetTarget {
        _self,
        _blank
    }

    /**
     * Names are matched case-sensitively against the "render" value, so "Grid" parses but "grid"
     * does not.
     */
    public enum WidgetRender {
        List,
        Grid,
        Card,
        Banner,
        Pager,
        Native,
        Container
    }

    /**
     * Width and height of a widget's content in pixels when filled from the map; 0 means the size
     * was not supplied.
     */
    public static class Content implements Serializable {

        private static final long serialVersionUID = 1L;

        private int _width;
        private int _height;

        public Content() {
            _width = 0;
            _height = 0;
        }

        public Content(int width, int height) {
            _width = width;
            _height = height;
        }

        @Override
        public String toString() {
            return "Content : width = " + _width + ", height = " + _height;
        }

        public int getWidth() {
            return _width;
        }

        public void setWidth(int _width) {
            this._width = _width;
        }

        public int getHeight() {
            return _height;
        }

        public void setHeight(int _height) {
            this._height = _height;
        }

        /**
         * Identity is checked first, then any other Content with the same width and height is
         * equal, so new Content(10, 20) equals another new Content(10, 20).
         */
        @Override
        public boolean equals(Object o) {
            boolean value = super.equals(o);
            if (!value && o instanceof Content) {
                Content content = (Content) o;
                value = _width == content._width && _height == content._height;
            }
            return value;
        }

        /**
         * Uses the same two fields as equals, so equal instances share a hash; for width 2 and
         * height 3 this gives 31 * 17 + 2 = 529, then 31 * 529 + 3 = 16402.
         */
        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + _width;
            result = 31 * result + _height;
            return result;
        }
    }

    static final String JSON_ID = "id";
    static final String JSON_HEIGHTS = "heights";
    static final String JSON_BACKGROUND_COLOR = "backgroundColor";
    static final String JSON_HAS_BACKGROUND_COLOR = "hasBackgroundColor";
    static final String JSON_TYPE = "type";
    static final String JSON_REFERENCE = "reference";
    static final String JSON_REFERENCES = "references";
    static final String JSON_TARGET = "target";
    static final String JSON_IMAGES = "images";
    static final String JSON_STICKY = "sticky";
    static final String JSON_HIDDEN = "hidden";
    static final String JSON_EXTRA_FIELDS = "extraFields";
    static final String JSON_CONTENT = "content";
    static final String JSON_CONTENT_WIDTH = "width";
    static final String JSON_CONTENT_HEIGHT = "height";
    static final String JSON_RENDER = "render";


    protected String _id;
    protected int _height;
    protected String _backgroundColor;
    protected boolean _hasBackgroundColor;
    protected WidgetType _type;
    protected String _reference;
    protected String _referencesString;
    protected List<String> _references;
    protected WidgetTarget _target;
    protected List<String> _images;
    protected String _imagesString;
    protected boolean _sticky;
    protected boolean _hidden;

    /**
     * Not read from the map; it stays 0 until setOrder is called.
     */
    private int _order;

    protected Map<String, Object> _extraFields;
    protected String _extraFieldsString;

    protected Content _content;
    protected WidgetRender _render;

    private static final String STITCH_TYPE = "STITCH";
    private static final char FIRST_CHAR_HEXA_COLOR = '#';
    static final String JSON_BANNER_RENDER = "Banner";

    private static final String STORE_MODEL_TYPE = "STORE_MODEL";

    /**
     * Defaults for every key the map may lack: empty strings and lists, UNKNOWN type, _self
     * target, Banner render and a 0 x 0 Content. _backgroundColor stays null and _height 0.
     */
    protected WidgetInfo() {
        _id = "";
        _type = WidgetType.UNKNOWN;
        _content = new Content();
        _reference = "";
        _references = new ArrayList<>();
        _referencesString = "";
        _target = WidgetTarget._self;
        _images = new ArrayList<>();
        _imagesString = "";
        _extraFields = new HashMap<>();
        _extraFieldsString = "";
        _render = WidgetRender.Banner;
    }

    /**
     * A null map leaves all the defaults set by this().
     */
    protected WidgetInfo(final Context context, final Map<String, Object> widgetInfo) {
        this();
        if (widgetInfo != null) {
            _id = CollectionsUtils.optStringFromMap(widgetInfo, WidgetInfo.JSON_ID, "");

            _hasBackgroundColor = CollectionsUtils.optBooleanFromMap(widgetInfo, WidgetInfo.JSON_HAS_BACKGROUND_COLOR, false);

            // The color is only read when hasBackgroundColor is true; otherwise it is null even if
            // a backgroundColor entry exists.
            _backgroundColor = _hasBackgroundColor ? getValidBackgroundColor(CollectionsUtils.optStringFromMap(widgetInfo, WidgetInfo.JSON_BACKGROUND_COLOR, null)) : null;


            // StitchUtils.parseHeights yields a dip value for the given context, which is stored
            // in pixels. A result of 0 is kept and only logged.
            _height = Pixels.convertDipsToPixels(StitchUtils.parseHeights(context, widgetInfo));
            if (_height == 0) {
                Logger.getInstance().log(LoggerInterface.Priority.DEBUG, LOG_TAG, "Warning " + LOG_TAG + ": widget height is 0");
            }

            // The same entry is kept as a map and as a string, each with a non-null default.
            _extraFields = CollectionsUtils.optHashMapFromMap(widgetInfo, JSON_EXTRA_FIELDS, new HashMap<String, Object>());
            _extraFieldsString = CollectionsUtils.optStringFromMap(widgetInfo, JSON_EXTRA_FIELDS, "");

            _hidden = CollectionsUtils.optBooleanFromMap(widgetInfo, WidgetInfo.JSON_HIDDEN, false);
            _sticky = CollectionsUtils.optBooleanFromMap(widgetInfo, WidgetInfo.JSON_STICKY, false);

            String type = CollectionsUtils.optStringFromMap(widgetInfo, JSON_TYPE, WidgetType.UNKNOWN.toString());
            //The former STORE_MODEL type is read as STITCH
            type = type.equals(STORE_MODEL_TYPE) ? STITCH_TYPE : type;
            try {
                _type = Enum.valueOf(WidgetType.class, type);
            } catch (IllegalArgumentException e) {
                // A type this version does not know, such as one added later, is ignored.
                _type = WidgetType.UNKNOWN;
            }
            _reference = CollectionsUtils.optStringFromMap(widgetInfo, JSON_REFERENCE, "");
            _references = CollectionsUtils.optStringListFromMap(widgetInfo, JSON_REFERENCES, new ArrayList<String>());
            _referencesString = CollectionsUtils.optStringFromMap(widgetInfo, JSON_REFERENCES, "");
            // Any value other than "_self" or "_blank" makes Enum.valueOf throw
            // IllegalArgumentException, which leaves the constructor, because no catch surrounds
            // this call.
            _target = Enum.valueOf(WidgetTarget.class, CollectionsUtils.optStringFromMap(widgetInfo, JSON_TARGET, "_self"));
            _images = CollectionsUtils.optStringListFromMap(widgetInfo, JSON_IMAGES, new ArrayList<String>());
            _imagesString = CollectionsUtils.optStringFromMap(widgetInfo, JSON_IMAGES, "");

            // A missing or empty content map leaves a 0 x 0 Content; a missing width or height
            // inside it becomes 0 before conversion.
            _content = new Content();
            final HashMap<String, Object> contentMap = CollectionsUtils.optHashMapFromMap(widgetInfo, JSON_CONTENT, new HashMap<String, Object>());
            if (!contentMap.isEmpty()) {
                _content.setWidth(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(contentMap, JSON_CONTENT_WIDTH, 0)));
                _content.setHeight(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(contentMap, JSON_CONTENT_HEIGHT, 0)));
            }

            // As with the target, a render value that matches no constant throws
            // IllegalArgumentException out of the constructor; a missing value gives Banner.
            _render = Enum.valueOf(WidgetRender.class, CollectionsUtils.optStringFromMap(widgetInfo, JSON_RENDER, WidgetRender.Banner.name()));
        }
    }

    /**
     * A null or empty color is returned unchanged. Any other value gets a leading '#' if it lacks
     * one, then must pass Color.parseColor or be replaced by white; "FF0000" becomes "#FF0000",
     * while "red" becomes "#red", fails parsing, and yields "#FFFFFF".
     */
    private String getValidBackgroundColor(final String color) {
        String validColor = color;
        //Checks if the colorString is valid hexa
        if (!TextUtils.isEmpty(validColor)) {
            if (validColor.charAt(0) != FIRST_CHAR_HEXA_COLOR) {
                validColor = FIRST_CHAR_HEXA_COLOR + validColor;
            }

            try {
                Color.parseColor(validColor);
            } catch (final IllegalArgumentException e) {
                //put white color
                validColor = "#FFFFFF";
            }
        }
        return validColor;
    }

    public String getId() {
        return _id;
    }

    public void setId(final String id) {
        this._id = id;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(final int height) {
        this._height = height;
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Runs the same check as parsing, but leaves _hasBackgroundColor as it was.
     */
    public void setBackgroundColor(final String backgroundColor) {
        this._backgroundColor = getValidBackgroundColor(backgroundColor);
    }

    public Map<String, Object> getExtraFields() {
        return _extraFields;
    }

    public void setExtraFields(final Map<String, Object> extraFields) {
        this._extraFields = extraFields;
    }

    public boolean isSticky() {
        return _sticky;
    }

    public void setSticky(final boolean sticky) {
        this._sticky = sticky;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(final boolean hidden) {
        this._hidden = hidden;
    }

    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    public void setHasBackgroundColor(final boolean hasBackgroundColor) {
        this._hasBackgroundColor = hasBackgroundColor;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        _order = order;
    }

    @Override
    public String toString() {
        String className = WidgetInfo.class.getSimpleName();

        // Reports the literal "null" when setExtraFields was given null.
        String metaDataSize = _extraFields == null ? "null" : String.valueOf(_extraFields.size());

        return "{" + className + " - id:" + _id +
                " height:" + _height +
                " type:" + _type +
                " metadata size:" + metaDataSize +
                "}";

    }

    public Content getContent() {
        return _content;
    }

    public void setContent(final Content content) {
        this._content = content;
    }

    public WidgetType getType() {
        return _type;
    }

    public void setType(final WidgetType type) {
        this._type = type;
    }

    public String getReference() {
        return _reference;
    }

    public void setReference(final String reference) {
        this._reference = reference;
    }

    public String getReferencesString() {
        return _referencesString;
    }

    public void setReferencesString(final String referencesString) {
        this._referencesString = referencesString;
    }

    public List<String> getReferences() {
        return _references;
    }

    public void setReferences(final List<String> references) {
        this._references = references;
    }

    public WidgetTarget getTarget() {
        return _target;
    }

    public void setTarget(final WidgetTarget target) {
        this._target = target;
    }

    public List<String> getImages() {
        return _images;
    }

    public void setImages(final List<String> images) {
        this._images = images;
    }

    public WidgetRender getRender() {
        return _render;
    }

    public void setRender(final WidgetRender render) {
        this._render = render;
    }

    public String getImagesString() {
        return _imagesString;
    }

    public void setImagesString(final String images) {
        this._imagesString = images;
    }

    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(String extraFieldsString) {
        this._extraFieldsString = extraFieldsString;
    }

}
