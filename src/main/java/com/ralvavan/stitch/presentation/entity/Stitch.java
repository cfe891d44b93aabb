package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.StitchWidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A store front ("stitch") as the store shows it and keeps it in its database: one row per key and
 * language, its widgets in the tables of their kinds.
 */
@DatabaseTable
public class Stitch {

    public static final String KEY_COLUMN = "key";

    /**
     * One row per id; several rows can share a key, one per language, which loadAll reads.
     */
    @DatabaseField(id = true)
    private String _id;

    @DatabaseField(columnName = KEY_COLUMN)
    private String _key;

    @DatabaseField
    private String _local;

    @DatabaseField
    private String _displayName;

    @DatabaseField
    private boolean _default;

    @DatabaseField
    private boolean _hasLocalisationsSwitch;

    /**
     * Not a column: the widgets live in their own tables and are added back by StitchDao.load.
     */
    private final List<StitchWidgetInterface> _widgets = new ArrayList<>();

    /**
     * ORMLite builds the rows it reads with a no-argument constructor.
     */
    Stitch() {
        // for the database
    }

    public Stitch(StitchInfo stitchInfo) {
        _id = stitchInfo.getId();
        _key = stitchInfo.getKey();
        _local = stitchInfo.getLocale();
        _displayName = stitchInfo.getDisplayName();
        _default = stitchInfo.isDefault();
        _hasLocalisationsSwitch = stitchInfo.hasLocalisationsSwitch();
        if (stitchInfo.getWidgetInfoList() != null) {
            for (WidgetInfo widgetInfo : stitchInfo.getWidgetInfoList()) {
                // The index is the widget's place in the server's list, which StitchDao.load sorts
                // by. The cast fails for a WidgetInfo that is not a StitchWidgetInfo.
                addWidget(StitchWidget.create((StitchWidgetInfo) widgetInfo, _widgets.size()));
            }
        }
    }

    /**
     * Adds a widget at the end (the widgets of a store front loaded from the database, in order).
     */
    public void addWidget(StitchWidget widget) {
        // The back-reference fills the stitch_id column when the widget is saved.
        widget.setStitch(this);
        _widgets.add(widget);
    }

    public String getId() {
        return _id;
    }

    public String getKey() {
        return _key;
    }

    /**
     * @return the language of the store front, "fr" or "fr-FR"
     */
    public String getLocal() {
        return _local;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public boolean isDefault() {
        return _default;
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    /**
     * @return the widgets in their order; the list can be changed (hidden widgets removed)
     */
    public List<StitchWidgetInterface> getWidgetsInterface() {
        return _widgets;
    }
}
