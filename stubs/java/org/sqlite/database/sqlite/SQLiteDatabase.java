// Stand-in for the SQLite Android bindings (package org.sqlite.database), which no registry serves:
// the same API, handed on to the platform's android.database.sqlite.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A database, opened by path or by a {@link SQLiteOpenHelper}.
 */
public class SQLiteDatabase {

    /** Makes the cursors of queries; none of this app's own. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase _db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        _db = db;
    }

    /**
     * @param flags the platform's open flags (for instance 16: read-write, no localized collators)
     */
    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        // The factory is ignored and the platform's own cursors are used; the real bindings make
        // cursors with a given factory.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return _db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return _db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return _db.insert(table, nullColumnHack, values);
    }

    public void execSQL(String sql) {
        _db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        _db.execSQL(sql, bindArgs);
    }

    public void beginTransaction() {
        _db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        _db.setTransactionSuccessful();
    }

    public void endTransaction() {
        _db.endTransaction();
    }

    public boolean isOpen() {
        return _db.isOpen();
    }

    public void close() {
        _db.close();
    }
}
