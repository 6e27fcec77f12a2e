// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException (its native
// libraries cannot load on the JVM).
package net.sqlcipher.database;

/**
 * An SQLite error. It is an android.database.sqlite.SQLiteException too, so code that catches the
 * platform's SQLException also catches it.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }

    SQLiteException(android.database.sqlite.SQLiteException cause) {
        super(cause.getMessage(), cause);
    }
}
