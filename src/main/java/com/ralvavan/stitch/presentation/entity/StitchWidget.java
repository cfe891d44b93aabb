/*
 * Base of the stored widgets: create picks the subclass for a server widget and records its
 * position and its source map as JSON text, and each getter then reads the wrapped
 * StitchWidgetInfo. A widget read from the database has only its columns filled, so restore must
 * rebuild the info from the JSON before the getters are used. Stitch.addWidget sets the owning
 * front through setStitch.
 */
package com.ralvavan.stitch.presentation.entity;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.ralvavan.stitch.domain.model.info.StitchWidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A widget of a store front, kept in the table of its kind: the widget as the server sent it (JSON
 * text), read again with the device's sizes when it comes back from the database.
 */
public abstract class StitchWidget implements StitchWidgetInterface {

    public static final String STITCH_ID_COLUMN = "stitch_id";

    /**
     * Row id the database assigns on insert; ordering and lookup here use the index and the
     * stitch_id column instead.
     */
    @DatabaseField(generatedId = true)
    private int _databaseId;

    @DatabaseField(foreign = true, columnName = STITCH_ID_COLUMN)
    private Stitch _stitch;

    /**
     * Position of the widget in its front, counted from 0; load sorts the rows of all widget
     * tables by it.
     */
    @DatabaseField
    private int _index;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String _json;

    /**
     * Not a database column: null after loading until restore is called.
     */
    private StitchWidgetInfo _info;

    /**
     * @return the widget of the kind that shows this widget: by its type for media, pagers, native
     * views and subscriptions, else by its render
     */
    public static StitchWidget create(StitchWidgetInfo info, int index) {
        StitchWidget widget;
        // The type decides first for web, video, featured item, view and subscription widgets. A
        // VIDEO widget becomes a StitchWidgetVideo whatever its render, while an ISSUE widget with
        // render Grid becomes a StitchWidgetGrid.
        switch (info.getType()) {
            case HTML_WEB:
                widget = new StitchWidgetMediaBanner();
                break;
            case VIDEO:
                widget = new StitchWidgetVideo();
                break;
            case FEATURED_ITEM:
                widget = new StitchWidgetPager();
                break;
            case VIEW:
                widget = new StitchWidgetNative();
                break;
            case SUBSCRIPTION:
                widget = new StitchWidgetSubscription();
                break;
            default:
                switch (info.getRender()) {
                    case Card:
                        widget = new StitchWidgetCard();
                        break;
                    case Grid:
                        widget = new StitchWidgetGrid();
                        break;
                    case List:
                    // Container widgets are kept as lists.
                    case Container:
                        widget = new StitchWidgetList();
                        break;
                    case Pager:
                        widget = new StitchWidgetPager();
                        break;
                    case Native:
                        widget = new StitchWidgetNative();
                        break;
                    // Banner and Unknown renders both become banners.
                    default:
                        widget = new StitchWidgetBanner();
                }
        }
        widget._info = info;
        widget._index = index;
        // The source map is stored as JSON text in the long-string column so that restore can
        // rebuild it.
        widget._json = new JSONObject(info.getSource()).toString();
        return widget;
    }

    /**
     * Reads the stored widget again (after it is loaded from the database).
     */
    public void restore(Context context) {
        // Parses the stored JSON back into a map and wraps it in a new StitchWidgetInfo built with
        // this context; a widget made by create already has its info and needs no restore.
        _info = new StitchWidgetInfo(context, JsonUtils.dictionaryWithJsonString(_json));
    }

    void setStitch(Stitch stitch) {
        _stitch = stitch;
    }

    public int getIndex() {
        return _index;
    }

    protected Map<String, Object> getSource() {
        return _info.getSource();
    }

    @Override
    public String getId() {
        return _info.getId();
    }

    @Override
    public StitchWidgetType getType() {
        // Maps the type by enum name, so a WidgetInfo type with no StitchWidgetType of the same
        // name makes valueOf throw IllegalArgumentException.
        return StitchWidgetType.valueOf(_info.getType().name());
    }

    @Override
    public String getReference() {
        return _info.getReference();
    }

    @Override
    public List<String> getReferences() {
        return _info.getReferences();
    }

    @Override
    public boolean isHidden() {
        return _info.isHidden();
    }

    @Override
    public Stitch getStitch() {
        return _stitch;
    }

    public int getHeight() {
        return _info.getHeight();
    }

    public WidgetInfo.Content getContent() {
        return _info.getContent();
    }

    public List<String> getImageIdList() {
        return _info.getImages();
    }

    public boolean hasBackgroundColor() {
        return _info.hasBackgroundColor();
    }

    public String getBackgroundColor() {
        return _info.getBackgroundColor();
    }

    public String getLabel() {
        // An absent label gives an empty string.
        return CollectionsUtils.optStringFromMap(getSource(), "label", "");
    }

    /**
     * @return the strings of the list under the key of the map (empty when there is none)
     */
    protected static List<String> optStrings(Map<String, Object> map, String key) {
        return CollectionsUtils.optStringListFromMap(map, key, new ArrayList<String>());
    }
}
