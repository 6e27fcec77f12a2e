// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper: its native
// libraries cannot load on the JVM, so this hands on to android.database.sqlite's open helper; the
// password is accepted and not used (the database is not encrypted).
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens the named database, creating it with onCreate or moving it to the given version with
 * onUpgrade first.
 */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name,
                SQLiteDatabase.toPlatformFactory(factory), version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        try {
            return new SQLiteDatabase(helper.getWritableDatabase());
        }
        catch (android.database.sqlite.SQLiteException e) {
            throw e instanceof SQLiteException ? e : new SQLiteException(e);
        }
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        try {
            return new SQLiteDatabase(helper.getReadableDatabase());
        }
        catch (android.database.sqlite.SQLiteException e) {
            throw e instanceof SQLiteException ? e : new SQLiteException(e);
        }
    }
}
