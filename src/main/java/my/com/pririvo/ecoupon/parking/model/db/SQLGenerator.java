/*
 * Turns a Criteria's reflected class information, conditions and order into SQL text. It covers
 * table creation, dropping, inserting, selecting, counting and deleting. Every builder walks the
 * same field list, so the column list, the ? placeholders and the column definitions share the one
 * order that Criteria relies on for binding and reading. Conditions and order are pasted in
 * verbatim, without quoting.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.reflect.FieldInformation;
import my.com.pririvo.util.StringUtil;

public class SQLGenerator<T> {
    private Criteria<T> criteria;

    public SQLGenerator(Criteria<T> criteria) {
        this.criteria = criteria;
    }

    public String getDropSQL() {
        return "drop table if exists " + criteria.getClassInformation().getTableName() + ";";
    }

    public String getCreateSQL() {
        return "create table " + criteria.getClassInformation().getTableName() + " (" + getColumnTypeStringBuilder()
                + ");";
    }

    public String getInsertSQL() {
        return "insert into " + criteria.getClassInformation().getTableName() + " (" + getColumnStringBuilder()
                + ") VALUES (" + getColumnInsertStringBuilder() + ");";
    }

    public String getDeleteSQL() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("delete from " + criteria.getClassInformation().getTableName());
        // getWhereClause is null when there are no conditions, and the statement then deletes
        // every row.
        if (getWhereClause() != null) {
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append(getWhereClause());
        }
        sqlBuilder.append(";");
        return sqlBuilder.toString();
    }


    public String getSelectSQL() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select ");
        sqlBuilder.append(getColumnStringBuilder());
        sqlBuilder.append(" from " + criteria.getClassInformation().getTableName());
        if (getWhereClause() != null) {
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append(getWhereClause());
        }
        // The ORDER BY text is used exactly as given.
        if (criteria.getOrder() != null) {
            sqlBuilder.append(" ORDER BY ");
            sqlBuilder.append(criteria.getOrder());
        }
        sqlBuilder.append(";");
        return sqlBuilder.toString();
    }

    public String getCountSQL() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select count(*) from " + criteria.getClassInformation().getTableName());
        if (getWhereClause() != null) {
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append(getWhereClause());
        }
        return sqlBuilder.toString();
    }

    /**
     * All primary-key columns go into one composite PRIMARY KEY clause. That clause and the
     * FOREIGN KEY clauses come after every column definition, where SQL table constraints must
     * appear. For example, primary fields id and zone give a single PRIMARY KEY clause over both.
     */
    public StringBuilder getColumnTypeStringBuilder() {
        List<String> columnList = new ArrayList<String>();
        List<String> primaryList = new ArrayList<String>();
        List<String> foreignList = new ArrayList<String>();
        for (FieldInformation column : criteria.getColumns()) {
            FieldInformation.ColumnInformation columnInformation = column.getColumnInformation();
            FieldInformation.ForeignKeyInformation foreignKeyInformation = column.getForeignKeyInformation();
            if (columnInformation.isPrimary()) {
                primaryList.add(columnInformation.getName());
            }
            if (foreignKeyInformation != null) {
                foreignList.add("FOREIGN KEY (" + columnInformation.getName() + ") " + foreignKeyInformation);
            }
            columnList.add(columnInformation.toString());
        }
        StringBuilder primaryStringBuilder = null;
        // With no primary field, no PRIMARY KEY clause is added.
        if (primaryList.size() > 0) {
            primaryStringBuilder = StringUtil.implode(primaryList);
        }
        if (primaryStringBuilder != null) {
            primaryStringBuilder.append(")");
            primaryStringBuilder.insert(0, "PRIMARY KEY (");
            columnList.add(primaryStringBuilder.toString());
        }
        for (String foreign : foreignList) {
            columnList.add(foreign);
        }
        return StringUtil.implode(columnList);
    }

    public StringBuilder getColumnStringBuilder() {
        List<String> columnList = new ArrayList<String>();
        for (FieldInformation column : criteria.getColumns()) {
            columnList.add(column.getColumnInformation().getName());
        }
        return StringUtil.implode(columnList);
    }

    public StringBuilder getColumnInsertStringBuilder() {
        List<String> columnList = new ArrayList<String>();
        // One placeholder per field, in the same order as getColumnStringBuilder; three fields
        // give three ?.
        for (int i = 0; i < criteria.getClassInformation().getFieldList().size(); i++) {
            columnList.add("?");
        }
        return StringUtil.implode(columnList);
    }

    public String getWhereClause() {
        if (criteria.getConditions().size() == 0) {
            return null;
        }
        // Conditions are not parenthesised. For example, a=1 OR b=2 together with c=3 gives a=1 OR
        // b=2 AND c=3, which SQL reads as a=1 OR (b=2 AND c=3).
        return StringUtil.implode(" AND ", criteria.getConditions()).toString();
    }
}
