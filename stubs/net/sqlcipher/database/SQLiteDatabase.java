// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase: its native libraries
// are built for devices and cannot load on the JVM, so this hands on to android.database.sqlite
// (real SQLite on Robolectric) and the database is not encrypted.
package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.Cursor;

/**
 * An open database; every call hands on to the android.database.sqlite database it wraps.
 */
public class SQLiteDatabase {

    /**
     * Makes the cursor for each query the database runs.
     */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Loads the native libraries in the real package. This stand-in has none to load: its engine
     * is android.database.sqlite's.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * The platform factory a database opens with: it hands each query to the given factory, or,
     * when there is none, makes a plain SQLiteCursor, so every cursor is a net.sqlcipher.Cursor.
     */
    static android.database.sqlite.SQLiteDatabase.CursorFactory toPlatformFactory(final CursorFactory factory) {
        return new android.database.sqlite.SQLiteDatabase.CursorFactory() {
            @Override
            public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase db,
                    android.database.sqlite.SQLiteCursorDriver masterQuery, String editTable,
                    android.database.sqlite.SQLiteQuery query) {
                SQLiteDatabase database = new SQLiteDatabase(db);
                SQLiteCursorDriver driver = new SQLiteCursorDriver(masterQuery);
                SQLiteQuery sqliteQuery = new SQLiteQuery(query);
                if (factory == null) {
                    return new SQLiteCursor(database, driver, editTable, sqliteQuery);
                }
                return factory.newCursor(database, driver, editTable, sqliteQuery);
            }
        };
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    /**
     * Runs a query with ? arguments; the cursor comes from the factory the database was opened
     * with.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return (Cursor) database.rawQuery(sql, selectionArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void close() {
        database.close();
    }
}
