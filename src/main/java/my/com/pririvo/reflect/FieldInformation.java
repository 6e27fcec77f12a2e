/*
 * Turns one reflected field into column metadata, or into several entries when the field is
 * @Composite. Fields without @Column or @Composite add nothing. ColumnInformation and
 * ForeignKeyInformation copy annotation values at construction, and their toString methods render
 * column-definition and REFERENCES fragments.
 */
package my.com.pririvo.reflect;

import java.lang.reflect.Field;
import java.util.List;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.Composite;
import my.com.pririvo.annotations.ForeignKey;
import my.com.pririvo.annotations.PrimaryKey;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.util.StringUtil;

public class FieldInformation {
    private Field field;
    private Field parentField;

    private ColumnInformation columnInformation;
    private ForeignKeyInformation foreignKeyInformation;

    public Field getParentField() {
        return parentField;
    }

    public void setParentField(Field parentField) {
        this.parentField = parentField;
    }

    private static FieldInformation getInstance(Field field, Field parentField) {
        Column column = field.getAnnotation(Column.class);
        PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
        ForeignKey foreignKey = field.getAnnotation(ForeignKey.class);

        FieldInformation result = null;

        if (column != null)
            result = new FieldInformation(field, parentField, column, foreignKey, primaryKey != null);

        return result;
    }

    public static List<FieldInformation> addInstance(List<FieldInformation> fieldInformationList, Field field, Field parentField) {
        Composite composite = field.getAnnotation(Composite.class);

        if (composite == null) {
            FieldInformation fieldInformation = getInstance(field, parentField);
            if (fieldInformation != null)
                fieldInformationList.add(fieldInformation);
        } else {
            ClassInformation.addFieldInformation(fieldInformationList, field.getType(), field);
        }

        return fieldInformationList;
    }

    private FieldInformation(Field field, Field parentField, Column column, ForeignKey foreignKey, boolean primary) {
        this.field = field;
        this.parentField = parentField;

        // Every instance has a ColumnInformation. foreignKeyInformation stays null unless
        // @ForeignKey is present.
        columnInformation = new ColumnInformation(column, primary);

        if (foreignKey != null) {
            foreignKeyInformation = new ForeignKeyInformation(foreignKey);
        }
    }

    public Field getField() {
        return field;
    }

    public ColumnInformation getColumnInformation() {
        return columnInformation;
    }

    public ForeignKeyInformation getForeignKeyInformation() {
        return foreignKeyInformation;
    }

    public static class ColumnInformation {
        private String name;
        private Column.TYPE type;
        private int length;
        private boolean nullable;
        private boolean primary;

        private ColumnInformation(Column column, boolean primary) {
            name = column.name();
            type = column.type();
            length = column.length();
            nullable = column.nullable();
            this.primary = primary;
        }

        public String getName() {
            return name;
        }

        public int getLength() {
            return length;
        }

        public boolean isNullable() {
            return nullable;
        }

        public Column.TYPE getType() {
            return type;
        }

        public boolean isPrimary() {
            return primary;
        }

        /**
         * Produces name, type, an optional length, then NULL or NOT NULL. For example, name code
         * with length 20 and nullable false gives code, the type, (20) and NOT NULL. A length of
         * zero or less omits the parentheses.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append(" ");
            builder.append(type);
            if (length > 0) {
                builder.append(String.format("(%d)", length));
            }
            builder.append(nullable ? "" : " NOT");
            builder.append(" NULL");
            return builder.toString();
        }
    }

    public static class ForeignKeyInformation {
        private String updateAction;
        private String deleteAction;
        private String[] columns;
        private String table;

        /**
         * Replaces underscores in the action's toString with spaces. A constant named SET_NULL
         * would give SET NULL.
         */
        private String getChangeAction(ForeignKey.CHANGE_ACTION changeAction) {
            return changeAction.toString().replace("_", " ");
        }

        private ForeignKeyInformation(ForeignKey foreignKey) {
            updateAction = getChangeAction(foreignKey.onUpdate());
            deleteAction = getChangeAction(foreignKey.onDelete());
            columns = foreignKey.columns();

            // The referenced table name is read from the @Table annotation on the class given in
            // @ForeignKey.table().
            Table tableAnnotation = foreignKey.table().getAnnotation(Table.class);
            table = tableAnnotation.value();
        }

        public String getTable() {
            return table;
        }

        public String getUpdateAction() {
            return updateAction;
        }

        public String[] getColumns() {
            return columns;
        }

        public String getDeleteAction() {
            return deleteAction;
        }

        /**
         * Produces REFERENCES table (columns) ON UPDATE action ON DELETE action, with the columns
         * joined by StringUtil.implode.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("REFERENCES ");
            builder.append(getTable());
            builder.append(" (");
            builder.append(StringUtil.implode(getColumns()));
            builder.append(")");
            builder.append(" ON UPDATE ");
            builder.append(getUpdateAction());
            builder.append(" ON DELETE ");
            builder.append(getDeleteAction());
            return builder.toString();
        }
    }
}
