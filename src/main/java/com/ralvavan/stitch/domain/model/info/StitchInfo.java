/*
 * Holds the key, locale, display name, default flag, localisation-switch flag and widget list of
 * one stitch, built either from an explicit key and locale or from a decoded map. Both
 * constructors derive _id from the key and locale they end up with, so the id reflects
 * construction-time values; setLocale and the other setters leave it unchanged. Neither
 * constructor fills the widget list, so it stays null until setWidgetInfoList is called.
 */
package com.ralvavan.stitch.domain.model.info;

import com.ralvavan.stitch.domain.model.info.exception.InvalidStitchKeyException;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.types.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Contains information related to a Store Model.
 */
public class StitchInfo {

    private final static String LOG_TAG = StitchInfo.class.getSimpleName();

    static final String JSON_LOCALE = "locale";
    static final String JSON_IS_DEFAULT = "isDefault";
    static final String JSON_DISPLAY_NAME = "displayName";
    static final String JSON_KEY = "key";
    static final String JSON_METADATA = "metadata";
    static final String JSON_HAS_LOCALIZATIONS_SWITCH = "hasLocalizationsSwitch";

    protected String _id;
    /**
     * Device language code, such as "en", read when the instance is created; it stays in place
     * whenever a constructor is given no usable locale.
     */
    protected String _locale = Locale.getDefault().getLanguage();
    protected boolean _default;
    protected String _displayName = "";
    protected String _key = "";
    protected List<WidgetInfo> _widgetInfoList;

    protected boolean _hasLocalisationsSwitch;


    /**
     * A null or empty key throws InvalidStitchKeyException. A null or empty locale keeps the
     * device language, so key "home" with locale null on an English device builds its id from
     * "home" and "en".
     */
    public StitchInfo(final String key, final String locale) {
        if (StringUtils.isNullOrEmpty(key)) {
            throw new InvalidStitchKeyException("StitchInfo: StitchKey is null or empty");
        }
        _key = key;

        //Use locale in param if we have it, if not use default locale of  device
        if (!StringUtils.isNullOrEmpty(locale)) {
            _locale = locale;
        }
        _id = generateStitchId(_key, _locale);
        _displayName = "";
        _default = false;
        _hasLocalisationsSwitch = false;
    }

    /**
     * A null map leaves every field at its initializer, so _id stays null and _key is "". Unlike
     * the other constructor, no key check is made, so an empty key is accepted. The localisation
     * switch is read from the "metadata" entry, which holds a JSON string that is parsed into a
     * map, not from the top-level map itself.
     */
    public StitchInfo(final Map<String, Object> stitchInfo) {
        super();
        if (stitchInfo != null) {
            final String metaDataString = CollectionsUtils.optStringFromMap(stitchInfo, JSON_METADATA, "");
            Map<String, Object> metaDataMap = JsonUtils.dictionaryWithJsonString(metaDataString);
            this._hasLocalisationsSwitch = CollectionsUtils.optBooleanFromMap(metaDataMap, JSON_HAS_LOCALIZATIONS_SWITCH, false);
            this._displayName = CollectionsUtils.optStringFromMap(stitchInfo, JSON_DISPLAY_NAME, "");
            this._default = CollectionsUtils.optBooleanFromMap(stitchInfo, JSON_IS_DEFAULT, false);
            this._locale = CollectionsUtils.optStringFromMap(stitchInfo, JSON_LOCALE, Locale.getDefault().getLanguage());
            this._key = CollectionsUtils.optStringFromMap(stitchInfo, JSON_KEY, "");
            this._id = generateStitchId(_key, _locale);
        }
    }

    public String getId() {
        return _id;
    }

    public String getLocale() {
        return _locale;
    }

    /**
     * _id is not regenerated here, so it still carries the locale given at construction.
     */
    public void setLocale(final String locale) {
        _locale = locale;
    }

    public boolean isDefault() {
        return _default;
    }

    public void setDefault(boolean isDefault) {
        _default = isDefault;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getKey() {
        return _key;
    }

    public List<WidgetInfo> getWidgetInfoList() {
        return _widgetInfoList;
    }

    public void setWidgetInfoList(final List<WidgetInfo> widgetInfoList) {
        this._widgetInfoList = widgetInfoList;
    }

    @Override
    public String toString() {
        return "{StitchInfo - id:" + _id +
                " displayName:" + _displayName +
                " default:" + _default +
                " locale:" + _locale +
                "}";

    }

    /**
     * Arguments are joined in the order given with a single space, so callers pass the key first
     * and the locale second.
     */
    private String generateStitchId(Object... objs) {
        return StringUtils.join(objs, " ");
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        this._hasLocalisationsSwitch = hasLocalisationsSwitch;
    }

}
