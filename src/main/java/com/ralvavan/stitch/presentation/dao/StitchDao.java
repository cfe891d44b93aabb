/*
 * Keeps store fronts in an ORMLite database. A front is one row of the Stitch table, and each
 * widget is a row in the table of its own class, linked to the front by the stitch_id column and
 * ordered by its index. Saving deletes the front's old widget rows and writes the new ones in one
 * transaction. Loading gathers the rows from every widget table, sorts them, rebuilds each
 * widget's info from its stored JSON and attaches the widgets to the front.
 */
package com.ralvavan.stitch.presentation.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetCard;
import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.stitch.presentation.entity.StitchWidgetMediaBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetNative;
import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;
import com.ralvavan.stitch.presentation.entity.StitchWidgetSubscription;
import com.ralvavan.stitch.presentation.entity.StitchWidgetVideo;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the store fronts of the local database (DatabaseHelper): a store front with its
 * widgets, each in the table of its kind.
 */
public class StitchDao {

    /**
     * The classes StitchWidget.create can produce; save's deletes, load and clear reach only these
     * tables, so a widget class left out would have its rows neither loaded nor deleted.
     */
    private static final Class<?>[] WIDGET_CLASSES = {StitchWidgetBanner.class, StitchWidgetList.class,
            StitchWidgetPager.class, StitchWidgetNative.class, StitchWidgetVideo.class, StitchWidgetMediaBanner.class,
            StitchWidgetGrid.class, StitchWidgetCard.class, StitchWidgetSubscription.class};

    private final Context _context;

    private final DatabaseHelper _helper;

    public StitchDao(Context context) {
        _context = context;
        _helper = new DatabaseHelper(context);
    }

    /**
     * Replaces the store front of the same id and its widgets.
     */
    public void save(final Stitch stitch) throws SQLException {
        // The deletes and inserts share one transaction, so a failing insert rolls all of them
        // back and the front keeps its previous widgets.
        TransactionManager.callInTransaction(_helper.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                // The front's rows are removed from every widget table, not only the kinds it has
                // now, so a widget that changed kind or was dropped leaves no old row behind; the
                // new rows get fresh generated ids.
                for (Class<?> widgetClass : WIDGET_CLASSES) {
                    DeleteBuilder<StitchWidget, Integer> delete = widgetDao(widgetClass).deleteBuilder();
                    delete.where().eq(StitchWidget.STITCH_ID_COLUMN, stitch.getId());
                    delete.delete();
                }
                stitchDao().createOrUpdate(stitch);
                for (StitchWidgetInterface widget : stitch.getWidgetsInterface()) {
                    widgetDao(widget.getClass()).create((StitchWidget) widget);
                }
                return null;
            }
        });
    }

    /**
     * @return the store front of the id ("key locale") with its widgets in order, or null
     */
    public Stitch load(String id) throws SQLException {
        Stitch stitch = stitchDao().queryForId(id);
        if (stitch != null) {
            List<StitchWidget> widgets = new ArrayList<>();
            // Rows come table by table: a front with a banner at index 0, a list at 1 and a banner
            // at 2 is read as banner 0, banner 2, list 1, and the sort below restores 0, 1, 2.
            for (Class<?> widgetClass : WIDGET_CLASSES) {
                widgets.addAll(widgetDao(widgetClass).queryForEq(StitchWidget.STITCH_ID_COLUMN, id));
            }
            Collections.sort(widgets, new Comparator<StitchWidget>() {
                @Override
                public int compare(StitchWidget first, StitchWidget second) {
                    return first.getIndex() - second.getIndex();
                }
            });
            for (StitchWidget widget : widgets) {
                // A widget row holds only its columns and JSON, so restore must run before any
                // getter reads the widget's info.
                widget.restore(_context);
                stitch.addWidget(widget);
            }
        }
        return stitch;
    }

    /**
     * @return the languages of the key kept in the database (store fronts without their widgets)
     */
    public List<Stitch> loadAll(String key) throws SQLException {
        return stitchDao().queryForEq(Stitch.KEY_COLUMN, key);
    }

    public void clear() throws SQLException {
        // Each table is cleared on its own, outside a transaction, so a failure midway leaves the
        // tables already cleared empty and the rest untouched.
        for (Class<?> widgetClass : WIDGET_CLASSES) {
            TableUtils.clearTable(_helper.getConnectionSource(), widgetClass);
        }
        TableUtils.clearTable(_helper.getConnectionSource(), Stitch.class);
    }

    private Dao<Stitch, String> stitchDao() throws SQLException {
        return _helper.getDao(Stitch.class);
    }

    @SuppressWarnings("unchecked")
    private Dao<StitchWidget, Integer> widgetDao(Class<?> widgetClass) throws SQLException {
        return _helper.getDao((Class<StitchWidget>) widgetClass);
    }
}
