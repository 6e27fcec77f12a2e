// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteCursorDriver (its native
// libraries cannot load on the JVM).
package net.sqlcipher.database;

/**
 * The driver that runs a query for a cursor; it hands on to android.database.sqlite's driver.
 */
public final class SQLiteCursorDriver {
    final android.database.sqlite.SQLiteCursorDriver driver;

    SQLiteCursorDriver(android.database.sqlite.SQLiteCursorDriver driver) {
        this.driver = driver;
    }
}
