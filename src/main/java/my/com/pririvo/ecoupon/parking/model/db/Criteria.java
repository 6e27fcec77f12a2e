/*
 * Holds the query state for one mapped class: its reflected field list, raw SQL condition strings
 * and an optional ORDER BY text. It runs inserts, selects, counts and deletes on a database it is
 * handed. SQLGenerator reads this state back to build each statement. The field-list order from
 * ClassInformation fixes both the column order in the SQL and the bind and read indices used here,
 * so the two must stay in step. Conditions accumulate until clearConditions is called.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.model.FieldInformationMapper;
import my.com.pririvo.reflect.ClassInformation;
import my.com.pririvo.reflect.FieldInformation;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class Criteria<T> {
    private Class<T> type;
    private ClassInformation<T> classInformation;
    private String order;
    private List<String> conditions;
    private SQLGenerator<T> sqlGenerator;

    public Criteria(Class<T> type) {
        this.type = type;
        this.classInformation = ClassInformation.getInstance(type);
        conditions = new ArrayList<String>();
        this.sqlGenerator = new SQLGenerator<T>(this);
    }

    public void clearConditions() {
        getConditions().clear();
    }

    public void addConditions(List<String> conditionList) {
        if (conditionList != null) {
            for (String condition : conditionList) {
                this.addCondition(condition);
            }
        }
    }

    /**
     * Conditions are raw SQL fragments that are later joined with AND; null entries are skipped.
     */
    public void addCondition(String condition) {
        if (condition != null)
            getConditions().add(condition);
    }

    public Class<?> getType() {
        return type;
    }

    public ClassInformation<T> getClassInformation() {
        return classInformation;
    }

    public List<FieldInformation> getColumns() {
        return getClassInformation().getFieldList();
    }

    public boolean insert(SQLiteDatabase database, T object) {
        SQLiteStatement stmt = database.compileStatement(getSqlGenerator().getInsertSQL());
        // SQLite parameters are 1-based and match the ? placeholders in field-list order.
        int idx = 1;
        for (FieldInformation column : this.getColumns()) {
            try {
                FieldInformationMapper.bindStatement(column, object, stmt, idx);
            }
            catch (IllegalArgumentException e) {
                // A failed bind is printed and the index still advances, so later columns keep
                // their positions and the skipped parameter stays unbound, which SQLite treats as
                // NULL.
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            idx++;
        }
        stmt.executeInsert();
        // Returns true whenever executeInsert does not throw; a constraint failure surfaces as an
        // exception instead.
        return true;
    }

    public boolean insert(SQLiteDatabase database, List<T> objectList) {
        boolean result = true;
        for (T object : objectList) {
            // The first insert that throws leaves the loop, so objects after it are not inserted.
            result &= insert(database, object);
        }
        return result;
    }

    public Cursor query(SQLiteDatabase database, String sql, String... parameters) {
        return database.rawQuery(sql, parameters);
    }

    public Cursor updateQuery(SQLiteDatabase database, String sql) {
        // Stepping the cursor is what runs the statement. The returned cursor is already closed
        // and only shows that the call finished.
        Cursor cursor = this.query(database, sql);
        cursor.moveToFirst();
        cursor.close();
        return cursor;
    }

    public int delete(SQLiteDatabase database) {
        Cursor cursor = this.query(database, this.getSqlGenerator().getDeleteSQL());
        // moveToFirst runs the delete; changes() below is read on the same connection right after
        // it.
        cursor.moveToFirst();
        cursor.close();
        // changes() is the number of rows the delete removed.
        cursor = this.query(database, "SELECT changes()");
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
        finally {
            cursor.close();
        }
    }

    public List<T> list(SQLiteDatabase database) {
        Cursor cursor = this.query(database, this.getSqlGenerator().getSelectSQL());
        // An empty result leaves the cursor after the last row, so the loop body never runs and an
        // empty list is returned.
        cursor.moveToFirst();
        List<T> objectList = new ArrayList<T>();
        try {
            while (!cursor.isAfterLast()) {
                // newObject advances the cursor itself; without that, this loop would never end.
                objectList.add(this.newObject(cursor));
            }
        }
        catch (IllegalArgumentException e) {
            // A reflection failure is printed, and the rows built so far are still returned.
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        finally {
            cursor.close();
        }
        return objectList;
    }

    public long count(SQLiteDatabase database) {
        Cursor cursor = this.query(database, this.getSqlGenerator().getCountSQL());
        try {
            cursor.moveToFirst();
            // count(*) always yields exactly one row, so column 0 can be read directly.
            return cursor.getLong(0);
        }
        finally {
            cursor.close();
        }
    }

    public T newObject(Cursor cursor) throws IllegalArgumentException, IllegalAccessException,
            InstantiationException {
        // Needs an accessible no-argument constructor on the bean class.
        T object = type.newInstance();
        // Cursor columns are 0-based and follow the field list, the same order in which
        // getSelectSQL names them.
        int idx = 0;
        for (FieldInformation column : this.getClassInformation().getFieldList()) {
            FieldInformationMapper.fillObject(column, object, cursor, idx);
            idx++;
        }
        cursor.moveToNext();
        return object;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public SQLGenerator<T> getSqlGenerator() {
        return sqlGenerator;
    }

    public List<String> getConditions() {
        return conditions;
    }
}
