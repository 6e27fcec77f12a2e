// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteQuery (its native libraries
// cannot load on the JVM).
package net.sqlcipher.database;

/**
 * A compiled query a cursor reads from; it hands on to android.database.sqlite's query.
 */
public final class SQLiteQuery {
    final android.database.sqlite.SQLiteQuery query;

    SQLiteQuery(android.database.sqlite.SQLiteQuery query) {
        this.query = query;
    }

    /**
     * "SQLiteQuery: " followed by the query text.
     */
    @Override
    public String toString() {
        return query.toString();
    }
}
