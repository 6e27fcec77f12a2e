// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteCursor (its native libraries
// cannot load on the JVM).
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

/**
 * The cursor over a query's rows: android.database.sqlite's cursor, run by the query's driver.
 */
public class SQLiteCursor extends android.database.sqlite.SQLiteCursor implements Cursor {

    public SQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver.driver, editTable, query.query);
    }
}
