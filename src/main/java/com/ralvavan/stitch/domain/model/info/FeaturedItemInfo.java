package com.ralvavan.stitch.domain.model.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Device;
import com.ralvavan.utils.types.StringUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only view of one featured item built from a parsed map. Every field except the enabled flag
 * is set once in the constructor, and fields whose keys are absent stay null.
 */
public class FeaturedItemInfo {

    public enum FeaturedItemMediaType {

        video, parallax, web, none
    }

    public enum FeaturedItemLinkType {

        unknown, url, video, title, issue, category, custom, ave, none
    }

    private static final String KEY_ID = "id";
    private static final String KEY_PUBLIC_IDENTIFIER = "publicIdentifier";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_ITEMID = "itemId";
    private static final String KEY_INDEX = "index";
    private static final String KEY_LINK = "link";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SRC = "src";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TEXT_HTML = "text/html";
    private static final String KEY_NONE = "none";
    private static final String KEY_IMAGE = "image";

    private final String _id;

    private final String _key;

    private final String _publicIdentifier;

    private boolean _isEnabled;

    private final Map<String, Object> _info;

    private final String _itemId;

    private final int _index;

    private final FeaturedItemLinkType _linkType;

    private final String _linkSrc;

    private final FeaturedItemMediaType _mediaType;

    private String _mediaSrc; // url or ids video

    private List<String> _parallaxBackgroundImageList;
    private List<String> _parallaxedElementIdsList;
    private List<String> _imageIdsList;

    private String _parallaxBackgroundImageString;
    private String _parallaxedElementIdsString;
    private String _imageIdsString;

    private String _parallaxedElementHtml;

    private String _imagePhoneLdSource;
    private String _imagePhoneHdSource;
    private String _imageTabletLdSource;
    private String _imageTabletHdSource;
    private String _imageSource;

    private final Date _startDate;
    private final Date _endDate;

    /**
     * Constructor
     *
     * @param context
     * @param key
     * @param info
     */
    public FeaturedItemInfo(@NonNull final Context context, @NonNull final String key, @NonNull final Map<String, Object> info) {
        // The map is kept by reference and returned as is by getInfo, so later changes to it show
        // through getInfo but not through the parsed fields.
        this._info = info;
        this._key = key;
        this._id = CollectionsUtils.optStringFromMap(_info, KEY_ID, null);
        this._publicIdentifier = CollectionsUtils.optStringFromMap(_info, KEY_PUBLIC_IDENTIFIER, null);
        this._isEnabled = CollectionsUtils.optBooleanFromMap(_info, KEY_ENABLE, false);
        this._itemId = CollectionsUtils.optStringFromMap(_info, KEY_ITEMID, null);
        this._index = CollectionsUtils.optIntFromMap(_info, KEY_INDEX, 0);


        // A missing link map becomes an empty map, so the type falls back to "none" and the source
        // to null.
        final HashMap<String, Object> linkMap = CollectionsUtils.optHashMapFromMap(_info, KEY_LINK, new HashMap<String, Object>());
        // valueOf throws IllegalArgumentException when the string matches no constant exactly,
        // case included, so an unexpected link type aborts construction.
        this._linkType = FeaturedItemLinkType.valueOf(CollectionsUtils.optStringFromMap(linkMap, KEY_TYPE, KEY_NONE));
        this._linkSrc = CollectionsUtils.optStringFromMap(linkMap, KEY_SRC, null);

        final HashMap<String, Object> mediaMap = CollectionsUtils.optHashMapFromMap(_info, KEY_MEDIA, new HashMap<String, Object>());
        // Same rule as the link type: an unknown media type string throws instead of falling back
        // to none.
        this._mediaType = FeaturedItemMediaType.valueOf(CollectionsUtils.optStringFromMap(mediaMap, KEY_TYPE, KEY_NONE));

        if (_mediaType.equals(FeaturedItemMediaType.parallax)){
            //handle elementid and background
            List<HashMap<String, Object>> sourceObjectList = CollectionsUtils.optHashMapListFromMap(mediaMap, KEY_SRC, new ArrayList<HashMap<String, Object>>());
            // The first src entry is read as the background and the second as the element. With
            // fewer than two entries no parallax field is set and all stay null.
            if (sourceObjectList.size() >= 2){
                HashMap<String, Object> mediaBackgroundMap = sourceObjectList.get(0);
                HashMap<String, Object> mediaElementMap = sourceObjectList.get(1);
                String backgroundKeyType = CollectionsUtils.optStringFromMap(mediaBackgroundMap , KEY_TYPE, "");
                // The background is read only when its type is "image". Any other type leaves both
                // background fields null.
                if (backgroundKeyType.equals(KEY_IMAGE)){
                    _parallaxBackgroundImageList = CollectionsUtils.optStringListFromMap(mediaBackgroundMap , KEY_VALUE, new ArrayList<String>());
                    // The same value is read twice, once as a list of strings and once as a
                    // string, so a caller can use whichever form the map actually holds.
                    _parallaxBackgroundImageString = CollectionsUtils.optStringFromMap(mediaBackgroundMap , KEY_VALUE, null);
                }
                String elementKeyType = CollectionsUtils.optStringFromMap(mediaElementMap, KEY_TYPE, "");
                if (elementKeyType.equals(KEY_IMAGE)){
                    _parallaxedElementIdsList = CollectionsUtils.optStringListFromMap(mediaElementMap , KEY_VALUE, new ArrayList<String>());
                    _parallaxedElementIdsString = CollectionsUtils.optStringFromMap(mediaElementMap, KEY_VALUE, null);
                }
                // The element may be images or HTML. These two checks exclude each other, so at
                // most one group of element fields is set.
                if (elementKeyType.equals(KEY_TEXT_HTML)){
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(mediaElementMap, KEY_VALUE, "");
                }
            }
        }

        if (_mediaType.equals(FeaturedItemMediaType.video) || _mediaType.equals(FeaturedItemMediaType.web)) {
            String mediaSrc = CollectionsUtils.optStringFromMap(mediaMap, KEY_SRC, "");
            // An empty src is treated like a missing one and leaves the media source null.
            if(!mediaSrc.isEmpty()) {
                _mediaSrc = mediaSrc;
            }
        }

        List<Object> images = CollectionsUtils.optListFromMap(_info, KEY_IMAGES, new ArrayList<>());
        if (!images.isEmpty()) {
            // Only the first element is checked to choose the format: a list of ids or a list of
            // typed image maps. A list that mixes both kinds is read using the first element's
            // kind.
            if (images.get(0) instanceof String) {
                // This unchecked cast does not copy the list. Later elements are assumed to be
                // strings and are only checked when read.
                _imageIdsList = (List<String>) (List<?>) images;
                _imageIdsString = CollectionsUtils.optStringFromMap(_info, KEY_IMAGES, null);
            } else if (images.get(0) instanceof Map) {
                for (Map<String, Object> image : (List<Map<String, Object>>) (List<?>) images) {
                    String src = CollectionsUtils.optStringFromMap(image, KEY_SRC, null);
                    // Images without a type, or with a type other than the four listed, are
                    // ignored. If a type appears more than once, the last entry wins.
                    if (image.containsKey(KEY_TYPE)) {
                        String type = CollectionsUtils.optStringFromMap(image, KEY_TYPE, "");
                        if (type.contentEquals("phone-LD")) {
                            _imagePhoneLdSource = src;
                        } else if (type.contentEquals("phone-HD")) {
                            _imagePhoneHdSource = src;
                        } else if (type.contentEquals("tablet-LD")) {
                            _imageTabletLdSource = src;
                        } else if (type.contentEquals("tablet-HD")) {
                            _imageTabletHdSource = src;
                        }
                    }
                }
            }
        }
        final int screenDensity = Device.getDensity(context);
        final Device.DeviceType deviceType = Device.getDeviceType(context);
        if (deviceType == Device.DeviceType.PHONE) {
            // 240 is the lowest density that counts as high definition here. For example, a 320
            // phone picks the phone HD image first, while a 160 phone picks the phone LD image
            // first.
            if (screenDensity >= DisplayMetrics.DENSITY_HIGH) {
                //for XXHDph : 480 --> XHD : 320 --> HD : 240 --> M : 160
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneHdSource, _imagePhoneLdSource, _imageTabletLdSource, _imageTabletHdSource);
            } else {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource);
            }
        } else {
            if (screenDensity >= DisplayMetrics.DENSITY_HIGH) {
                //for XHDta :  320 --> HD : 240 --> M : 160
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletHdSource, _imageTabletLdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            } else {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletLdSource, _imageTabletHdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            }
        }


        // -1 marks a missing date, so a real timestamp of -1 ms is also read as "no start date".
        long startDateInMilliseconds = CollectionsUtils.optLongFromMap(_info, "startDate", -1);
        if (startDateInMilliseconds != -1) {
            _startDate = new Date(startDateInMilliseconds);
        } else {
            _startDate = null;
        }

        long endDateInMilliseconds = CollectionsUtils.optLongFromMap(_info, "endDate", -1);
        if (endDateInMilliseconds != -1) {
            _endDate = new Date(endDateInMilliseconds);
        } else {
            _endDate = null;
        }
    }

    /**
     * @return The info used to create the FeaturedItemInfo.
     */
    public Map<String, Object> getInfo() {
        return _info;
    }

    /**
     * @return The id of the FeaturedItem
     */
    public String getId() {
        return _id;
    }

    /**
     * @return The key of the FeaturedItem
     */
    public String getKey() {
        return _key;
    }

    /**
     * @return The public identifier of the FeaturedItem
     */
    public String getPublicIdentifier() {
        return _publicIdentifier;
    }

    /**
     * @return The startDate of the featured Item
     */

    @SuppressFBWarnings("EI_EXPOSE_REP")
    public Date getStartDate() {
        return _startDate;
    }

    /**
     * @return The endDate of the featured Item
     */
    @SuppressFBWarnings("EI_EXPOSE_REP")
    public Date getEndDate() {
        return _endDate;
    }

    /**
     * @return The index of the FeaturedItem
     */
    public int getIndex() {
        return _index;
    }

    /**
     * @return The link type associated to the FeaturedItem
     */
    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    /**
     * The source of the link could be an id for a category, a titleId, an issueId or, and url if linkType is unknown or url.
     *
     * @return The source of the link of the FeaturedItem (link.src)
     */
    public String getLinkSource() {
        return _linkSrc;
    }

    /**
     * @return The media type associated to the FeaturedItem
     */
    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    /**
     * The source of the video or web media.
     *
     * @return The media source of the FeaturedItem (media.src)
     */
    public String getMediaSrc() {
        return _mediaSrc;
    }

    /**
     * The list of ids for parallax element
     * @return The list of String
     */
    public List<String> getParallaxedElementIdsList() {
        return _parallaxedElementIdsList;
    }

    /**
     * The list of ids for featured item background image
     * @return The list of String
     */
    public List<String> getImageIdsList() {
        return _imageIdsList;
    }


    /**
     * The html of parallax element that should be display on front of parallax view
     *
     * @return The html of parallax element that should be display on front of parallax view
     */
    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    /**
     * The item id linked to this featured item, if any
     * @return The item id associated to this FeaturedItemInfo
     */
    public String getItemId() {
        return _itemId;
    }

    /**
     * Enabled status for this FeaturedItemInfo should be displayed or not
     */

    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * update enable state
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this._isEnabled = enabled;
    }

    /**
     * The Image Source according to the screen density : deviceType and when it's the best solution in we fallback on another format
     *
     * @return
     */
    public String getImageSource() {
        return _imageSource;
    }

    /**
     * The Image source for a phone low definition
     *
     * @return
     */
    public String getPhoneLdImageSource() {
        return _imagePhoneLdSource;
    }

    /**
     * The Image source for a phone high resolution
     *
     * @return
     */
    public String getPhoneHdImageSource() {
        return _imagePhoneHdSource;
    }

    /**
     * The Image source for tablet low definition
     *
     * @return
     */
    public String getTabletLdImageSource() {
        return _imageTabletLdSource;
    }

    /**
     * The Image source for a tablet high definition
     *
     * @return
     */
    public String getTabletHdImageSource() {
        return _imageTabletHdSource;
    }

    /**
     * The css ID to be parallaxed
     * @return The css ID to be parallaxed
     */
    public String getParallaxedElementIdsString() {
        return _parallaxedElementIdsString;
    }

    /**
     * The background image for parallax
     * @return The url of background image
     */
    public String getParallaxBackgroundImageString() {
        return _parallaxBackgroundImageString;
    }

    /**
     * The image ids of the featured item, as a string
     * @return The image ids string
     */
    public String getImageIdsString() {
        return _imageIdsString;
    }


    public List<String> getParallaxBackgroundImageList() {
        return _parallaxBackgroundImageList;
    }
}
