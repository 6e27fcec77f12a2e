/*
 * Callback holding the work that BaseDBHelper runs on a database it has opened.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class DBOperation<T>{
    public abstract T execute(SQLiteDatabase database);
}
