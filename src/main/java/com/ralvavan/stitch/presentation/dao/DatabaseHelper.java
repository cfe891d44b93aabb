/*
 * Creates and rebuilds, through OrmLite, the SQLite database that caches Stitch records and each
 * widget type. onCreate builds one table per entity. onUpgrade, called when the stored version is
 * below DATABASE_VERSION, drops all of these tables and builds them again, so a version change
 * discards every cached row instead of migrating it. Failures in either step are logged, not
 * thrown.
 */
package com.ralvavan.stitch.presentation.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetCard;
import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.stitch.presentation.entity.StitchWidgetMediaBanner;
import com.ralvavan.stitch.presentation.entity.StitchWidgetNative;
import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;
import com.ralvavan.stitch.presentation.entity.StitchWidgetSubscription;
import com.ralvavan.stitch.presentation.entity.StitchWidgetVideo;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String LOG_TAG = "DatabaseHelper";
    /**
     * name of the database file
     */
    private static final String DATABASE_NAME = "store_model.db";


    /**
     * any time you make changes to your database objects, you may have to increase the database version
     */
    private static final int DATABASE_VERSION = 8;


    public DatabaseHelper(final Context context) {
        // No cursor factory is passed; raising DATABASE_VERSION is what makes the platform call
        // onUpgrade on an existing file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        // The Stitch table is created first, then the widget tables. Creation stops at the first
        // SQLException, the remaining tables are not attempted, and the exception is only logged.
        try {
            TableUtils.createTable(connectionSource, Stitch.class);
            TableUtils.createTable(connectionSource, StitchWidgetBanner.class);
            TableUtils.createTable(connectionSource, StitchWidgetList.class);
            TableUtils.createTable(connectionSource, StitchWidgetPager.class);
            TableUtils.createTable(connectionSource, StitchWidgetNative.class);
            TableUtils.createTable(connectionSource, StitchWidgetVideo.class);
            TableUtils.createTable(connectionSource, StitchWidgetMediaBanner.class);
            TableUtils.createTable(connectionSource, StitchWidgetGrid.class);
            TableUtils.createTable(connectionSource, StitchWidgetCard.class);
            TableUtils.createTable(connectionSource, StitchWidgetSubscription.class);
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not create the Stitch database", e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        // Both version numbers are unused; every upgrade clears the whole schema whichever
        // versions are involved.
        try {
            // The true flag makes dropTable ignore errors, such as a table that does not exist.
            TableUtils.dropTable(connectionSource, StitchWidgetSubscription.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetBanner.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetList.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetPager.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetNative.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetVideo.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetMediaBanner.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetGrid.class, true);
            TableUtils.dropTable(connectionSource, StitchWidgetCard.class, true);
            // The Stitch table is dropped last, after every widget table. The one-argument
            // onCreate inherited from the OrmLite helper then recreates the tables through the
            // method above.
            TableUtils.dropTable(connectionSource, Stitch.class, true);

            // after we drop the old databases, we create the new ones
            onCreate(database);
        } catch (SQLException e) {
            // A failure here is logged and not rethrown.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not upgrade the Stitch database", e);
        }
    }

}
