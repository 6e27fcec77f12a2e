// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (its native libraries cannot load on
// the JVM): the cursors of the stand-in database are android.database cursors.
package net.sqlcipher;

/**
 * A cursor over the rows of a query; every member is android.database.Cursor's.
 */
public interface Cursor extends android.database.Cursor {
}
