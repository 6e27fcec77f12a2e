/*
 * Runs generic, reflection-driven reads and writes on a SQLCipher-encrypted database. Each public
 * static method wraps its work in a DBOperation and passes it to operation, which opens the
 * database through a new SQLiteHelper. operation can bracket the work in a transaction, then runs
 * it and closes the connection. The private overloads that take a SQLiteDatabase build a Criteria
 * for the class and let it generate and run the SQL. Nothing stays open between calls, so every
 * public call pays for its own open and close.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.constants.AppInfo;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

class BaseDBHelper {
    /**
     * Key passed to every getWritableDatabase or getReadableDatabase call; SQLCipher needs the
     * same key the file was created with.
     */
    private static final String DATABASE_PASSWORD = "<database-password>";

    /**
     * Runs outside a transaction and returns the number of rows removed. A null conditions list
     * adds no WHERE, so every row of the type's table is deleted.
     */
    public static <T> int delete(Context context, final Class<T> type, final List<String> conditions) {
        return operation(context, new DBOperation<Integer>() {
            @Override
            public Integer execute(SQLiteDatabase database) {
                return delete(database, type, conditions);
            }
        });
    }

    private static <T> int delete(SQLiteDatabase database, Class<T> type, List<String> conditions) {
        // A null type yields -1, which callers can tell apart from the 0 of a delete that matched
        // nothing.
        if (type == null)
            return -1;
        Criteria<T> criteria = new Criteria<T>(type);
        criteria.addConditions(conditions);
        return criteria.delete(database);
    }

    public static <T> boolean replace(Context context, T object) {
        // Replace empties the whole table for the object's class before inserting this one object,
        // not just a row with the same key.
        return insert(context, true, object);
    }

    public static <T> boolean insert(Context context, boolean replace, T object) {
        List<T> list = new ArrayList<T>();
        // The runtime class picks the table, so object must not be null, and a subclass instance
        // maps to the subclass's own table.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) object.getClass();
        list.add(object);
        return insert(context, replace, type, list);
    }

    static <T> boolean insert(SQLiteDatabase database, T object) {
        return insert(database, false, object);
    }

    static <T> boolean insert(SQLiteDatabase database, boolean replace, T object) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) (object.getClass());
        Criteria<T> criteria = new Criteria<T>(type);
        if (replace) {
            // The delete carries no conditions, so every existing row of the table goes.
            criteria.delete(database);
        }
        return criteria.insert(database, object);
    }

    static <T> boolean insert(SQLiteDatabase database, boolean replace, Class<T> type, List<T> objectList) {
        // A null list returns false before the delete and leaves the table untouched. An empty
        // list with replace empties the table and returns true.
        if (objectList == null)
            return false;
        Criteria<T> criteria = new Criteria<T>(type);
        if (replace) {
            criteria.delete(database);
        }

        return criteria.insert(database, objectList);
    }

    public static <T> boolean insert(Context context, final boolean replace, final Class<T> type,
            final List<T> objectList) {
        // Wrapped in a transaction so the delete and all inserts commit together. If any insert
        // throws, the table keeps its previous rows.
        return transaction(context, new DBOperation<Boolean>() {
            @Override
            public Boolean execute(SQLiteDatabase database) {
                return insert(database, replace, type, objectList);
            }
        });
    }

    public static <T> long getCount(Context context, final Class<T> type) {
        return operation(context, new DBOperation<Long>() {
            @Override
            public Long execute(SQLiteDatabase database) {
                return getCount(database, type);
            }
        });
    }

    public static <T> List<T> getList(Context context, Class<T> type) {
        return getList(context, type, null);
    }

    public static <T> List<T> getList(Context context, Class<T> type, List<String> conditions) {
        return getList(context, type, conditions, null);
    }

    public static <T> List<T> getList(Context context, final Class<T> type, final List<String> conditions,
            final String order) {
        return operation(context, new DBOperation<List<T>>() {
            @Override
            public List<T> execute(SQLiteDatabase database) {
                return getList(database, type, conditions, order);
            }
        });
    }

    private static <T> long getCount(SQLiteDatabase database, Class<T> type) {
        return new Criteria<T>(type).count(database);
    }

    private static <T> List<T> getList(SQLiteDatabase database, Class<T> type, List<String> conditionList, String order) {
        Criteria<T> criteria = new Criteria<T>(type);
        if (conditionList != null) {
            for (String condition : conditionList) {
                criteria.addCondition(condition);
            }
        }
        if (order != null) {
            criteria.setOrder(order);
        }
        return criteria.list(database);
    }

    protected static <R> R transaction(Context context, DBOperation<R> operator) {
        return operation(context, operator, true, true);
    }

    protected static <R> R operation(Context context, final DBOperation<R> operator) {
        return operation(context, operator, true, false);
    }

    private static <R> R operation(Context context, final DBOperation<R> operator, boolean writable, boolean transaction) {
        // The fallbacks below apply only when the AppInfo values are null.
        String dbName = AppInfo.DATABASE_NAME;
        Integer version = AppInfo.DATABASE_VERSION;

        R result = null;
        if (dbName == null)
            dbName = "AIMS.db";
        if (version == null)
            version = 5;
        // SQLiteHelper ignores the factory argument and always uses its own logging cursor
        // factory.
        SQLiteHelper dbHelper = new SQLiteHelper(context, dbName, null, version);

        SQLiteDatabase database = null;
        try {
            database = writable ? dbHelper.getWritableDatabase(DATABASE_PASSWORD)
                    : dbHelper.getReadableDatabase(DATABASE_PASSWORD);
        } catch (UnsatisfiedLinkError e) {
            // Missing native libraries show up as UnsatisfiedLinkError. They are loaded and the
            // open is tried once more; a second failure propagates.
            SQLiteDatabase.loadLibs(context);
            database = writable ? dbHelper.getWritableDatabase(DATABASE_PASSWORD)
                    : dbHelper.getReadableDatabase(DATABASE_PASSWORD);
        } catch (SQLiteException e) {
            // an unreadable database file is discarded and recreated
            if (e.getMessage() != null && e.getMessage().contains("file is not a database")) {
                // The file is deleted before the retry so the helper creates a fresh database; all
                // stored rows are lost. Any other SQLiteException is thrown on.
                context.deleteDatabase(dbName);
                SQLiteDatabase.loadLibs(context);
                database = writable ? dbHelper.getWritableDatabase(DATABASE_PASSWORD)
                        : dbHelper.getReadableDatabase(DATABASE_PASSWORD);
            } else {
                throw e;
            }
        }

        try {
            if (transaction) {
                database.beginTransaction();
            }
            // If execute throws, setTransactionSuccessful is skipped, so endTransaction in the
            // finally block rolls the work back.
            result = operator.execute(database);
            if (transaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (transaction) {
                database.endTransaction();
            }

            try {
                // Close errors are only printed, so they never replace the result or an exception
                // thrown by execute.
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
