// Stand-in for the SQLite Android bindings (package org.sqlite.database), which no registry serves:
// the same API, handed on to the platform's android.database.sqlite.
package org.sqlite.database.sqlite;

import android.content.Context;

/**
 * Opens a database file, creating or upgrading its tables on first use.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper _helper;
    private SQLiteDatabase _database;

    /**
     * @param name the database's file name, or a full path
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Drops the factory, which the real helper hands on to the database it opens.
        _helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (_database == null || _database._db != db) {
            _database = new SQLiteDatabase(db);
        }
        return _database;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return wrap(_helper.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
