/*
 * Opens the encrypted database through SQLCipher's SQLiteOpenHelper and defines its schema. On
 * creation and on any version change, it drops and recreates one table per listed bean class in a
 * single transaction, so an upgrade discards all stored rows. The SQL for each table comes from a
 * Criteria for its class. While LOG_SQL is true, a shared cursor factory and logSQL send every
 * query and executed statement to the debug log under the SQL tag.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.model.beans.Area;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteCursor;
import net.sqlcipher.database.SQLiteCursorDriver;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQuery;

public class SQLiteHelper extends SQLiteOpenHelper {
    public static final boolean LOG_SQL = true;

    private static SQLiteDatabase.CursorFactory cursorFactory = new LoggingCursorFactory();

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        // The factory argument is not used; every instance gets the shared logging factory.
        super(context, name, cursorFactory, dbVersion);
        // Native libraries must be loaded before the first open.
        SQLiteDatabase.loadLibs(context);
        try {
            DBInfo.init(context);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void logSQL(String sql) {
        if (LOG_SQL) {
            Log.d("SQL", sql);
        }
    }

    public static List<String> getInitialStatements() {
        List<String> result = new ArrayList<String>();

        // Drops come first so that rerunning the list on upgrade starts from empty tables; creates
        // follow, then seed data.
        result.addAll(getDropStatements());
        result.addAll(getCreateStatements());
        result.addAll(getInitialDataStatements());
        return result;
    }

    public static List<String> getDropStatements() {
        List<String> result = new ArrayList<String>();
        for (Class<?> clazz : getDBClasses()) {
            // A raw Criteria is enough here, since only table and column metadata are read.
            Criteria<?> criteria = new Criteria(clazz);
            result.add(criteria.getSqlGenerator().getDropSQL());
        }
        return result;
    }

    public static List<String> getCreateStatements() {
        List<String> result = new ArrayList<String>();
        for (Class<?> clazz : getDBClasses()) {
            Criteria<?> criteria = new Criteria(clazz);
            result.add(criteria.getSqlGenerator().getCreateSQL());
        }
        return result;
    }

    public static List<String> getInitialDataStatements() {
        // There are no seed rows; the list is empty.
        return new ArrayList<String>();
    }

    /**
     * Only classes listed here get a table from onCreate or onUpgrade, so a new persisted bean
     * must be added here.
     */
    private static List<Class> getDBClasses() {
        List<Class> clazzList = new ArrayList<Class>();
        clazzList.add(Vehicle.class);
        clazzList.add(Council.class);
        clazzList.add(Customer.class);
        clazzList.add(VehicleMaker.class);
        clazzList.add(Color.class);
        clazzList.add(Zone.class);
        clazzList.add(Area.class);
        return clazzList;
    }

    public void onCreate(SQLiteDatabase database) {
        try {
            executeLine(database, getInitialStatements());
        }
        catch (SQLException e) {
            e.printStackTrace();
            // Thrown on, so the database is not recorded at the new version without its tables.
            throw e;
        }
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Runs the same drop-and-create list as onCreate, so all old data is lost whatever the two
        // versions are.
        executeLine(database, getInitialStatements());
    }

    private void executeLine(SQLiteDatabase db, List<String> sqlList) {
        try {
            db.beginTransaction();
            for (String sql : sqlList) {
                executeSQL(db, sql);
            }
            // Marked successful only after every statement ran, so a failure rolls them all back.
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    private void executeSQL(SQLiteDatabase db, String sql) {
        // Skips null and blank statements, such as empty pieces left after splitting SQL text.
        if (sql != null) {
            sql = sql.trim();
            if (!"".equals(sql)) {
                logSQL(sql);
                db.execSQL(sql);
            }
        }
    }

    private static class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {
        public LoggingCursorFactory() {
        }

        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
                SQLiteQuery query) {
            // Logs the query each time a cursor is created for it, before any rows are read.
            logSQL(query.toString());
            return new SQLiteCursor(db, masterQuery, editTable, query);
        }
    }
}
