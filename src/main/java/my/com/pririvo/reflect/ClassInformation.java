/*
 * Reads a class's @Table name and a flat list of its column fields, and caches the result per
 * class for reuse. getInstance returns null for a class without @Table and does not cache that
 * result. The field list is built by recursion with FieldInformation.addInstance, which expands
 * @Composite fields into their own fields.
 */
package my.com.pririvo.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.pririvo.annotations.Table;

public class ClassInformation<T> {
    /**
     * Static cache shared by every caller. Entries are never removed.
     */
    private static Map<Class<?>, ClassInformation<?>> map = new HashMap<>();
    private Class<T> type;
    private String tableName;
    private List<FieldInformation> fieldList;

    public static <T> ClassInformation<T> getInstance(Class<T> type) {
        ClassInformation<T> result = (ClassInformation<T>) map.get(type);
        if (result == null) {
            String tableName = getTableName(type);
            if (tableName == null)
                return null;

            result = new ClassInformation<T>(type, tableName);
            map.put(type, result);
        }
        return result;
    }

    private ClassInformation(Class<T> type, String tableName) {
        this.type = type;
        this.tableName = tableName;
        this.fieldList = addFieldInformation(new ArrayList<>(), type, null);
    }

    /**
     * Only the declared fields of the given class are read, not inherited ones. parentField is
     * null at the top level; otherwise it is the composite field being expanded.
     */
    public static <T> List<FieldInformation> addFieldInformation(List<FieldInformation> fieldInformationList, Class<T> type, Field parentField) {
        Field[] declaredFields = type.getDeclaredFields();

        for (Field declaredField : declaredFields) {
            FieldInformation.addInstance(fieldInformationList, declaredField, parentField);
        }

        return fieldInformationList;
    }

    private static String getTableName(Class<?> type) {
        Table annotation = type.getAnnotation(Table.class);
        return annotation == null ? null : annotation.value();
    }

    public String getTableName() {
        return tableName;
    }

    public List<FieldInformation> getFieldList() {
        return fieldList;
    }

    public Class<T> getType() {
        return type;
    }
}
