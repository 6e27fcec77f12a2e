// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement (its native
// libraries cannot load on the JVM).
package net.sqlcipher.database;

/**
 * A compiled statement with bind arguments counted from 1; it hands on to
 * android.database.sqlite's statement.
 */
public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    /**
     * Runs the insert and returns the new row's id, or -1 when no row was inserted.
     */
    public long executeInsert() {
        return statement.executeInsert();
    }
}
