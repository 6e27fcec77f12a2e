/*
 * Collects native SQL fragments for select columns, tables, where conditions, grouping and
 * sorting, then renders them as one query string, either in full or as a COUNT(*) without ORDER
 * BY. Where conditions are joined with AND, and each condition with a value stores that value
 * under the parameter name parsed from its text, so setParamsTo can bind every value to the
 * Hibernate query. Sort input is checked against patterns and dropped when it does not match,
 * while select, from, where and group text is used verbatim.
 */
package my.com.pririvo.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.com.pririvo.util.ValidationUtil;

import org.hibernate.Query;

public class QueryBuilder {
    /**
     * Captures the text after a colon up to whitespace or a parenthesis: "u.id = :id" gives "id"
     * and "x IN (:ids)" gives "ids".
     */
    private static final Pattern PARAM_NAME = Pattern.compile(":([^\\s\\)\\(]+)");
    /**
     * A sort column may contain only word characters, dots, square brackets, double quotes and
     * backticks.
     */
    private static final Pattern SORT_COLUMN = Pattern.compile("[\\w.\\[\\]\"`]+");
    private static final Pattern SORT_DIRECTION = Pattern.compile("(?i)ASC|DESC");
    private List<String> columnList = new ArrayList<String>();
    private List<String> fromList = new ArrayList<String>();
    private List<String> whereList = new ArrayList<String>();
    private List<String> groupList = new ArrayList<String>();
    private Map<String, Object> paramMap = new HashMap<String, Object>();
    private List<String> sortList = new ArrayList<String>();

    public QueryBuilder() {
    }

    public QueryBuilder sort(String sort) {
        if (ValidationUtil.isNullOrEmpty(sort)) {
            return this;
        }

        // "name:desc,age" becomes sort("name", "desc") and sort("age", null); the -1 limit keeps
        // an empty direction, so "name:" falls back to ASC.
        String[] list = sort.split(",");
        for (String s : list) {
            if (s.indexOf(':') > -1) {
                String[] col = s.split(":", -1);
                sort(col[0], col[1]);
            } else {
                sort(s, null);
            }
        }
        return this;
    }

    private static String removeWhiteSpace(String s) {
        return s.replaceAll("\\s", "");
    }

    public QueryBuilder sort(String column, String sort) {
        if (ValidationUtil.isNullOrEmpty(column)) {
            return this;
        }

        String strColumn = removeWhiteSpace(column);
        String strSort = removeWhiteSpace(ValidationUtil.isNullOrEmpty(sort) ? "ASC" : sort);
        // Both patterns must match the whole whitespace-free string, and a column or direction
        // that fails is skipped without an error.
        if (!SORT_COLUMN.matcher(strColumn).matches() || !SORT_DIRECTION.matcher(strSort).matches()) {
            return this;
        }
        sortList.add(strColumn + " " + strSort);

        return this;
    }

    public QueryBuilder select(String column, String alias) {
        String expression = alias == null ? column : column + " AS " + alias;
        columnList.add(expression);
        return this;
    }

    public QueryBuilder select(String column) {
        return select(column, null);
    }

    public QueryBuilder from(String table) {
        return from(table, null);
    }

    public QueryBuilder from(String table, String alias) {
        String expression = alias == null ? table : table + " AS " + alias;
        fromList.add(expression);
        return this;
    }

    public QueryBuilder where(String whereSql) {
        whereList.add(whereSql);
        return this;
    }

    public QueryBuilder where(String whereSql, Object param) {
        return where(whereSql, param, false);
    }

    public QueryBuilder where(String whereSql, Object param, boolean nullable) {
        // A null value with nullable false drops the whole condition, so optional filters can be
        // passed without checking them first.
        if (param == null && !nullable) {
            return this;
        }

        // Only the first parameter name in the condition is captured, and a condition with none
        // makes matcher.group throw. Reusing a name overwrites the earlier value while both
        // conditions stay in the list.
        String key = getParamName(whereSql);
        paramMap.put(key, param);
        whereList.add(whereSql);
        return this;

    }

    public QueryBuilder group(String groupSql) {
        groupList.add(groupSql);
        return this;
    }

    public Query setParamsTo(Query query) {
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            Object param = entry.getValue();
            // An Object[] value is bound as a parameter list, as an IN (:ids) condition needs.
            if (param instanceof Object[]) {
                query.setParameterList(key, (Object[]) param);
            } else {
                query.setParameter(key, param);
            }
        }
        return query;
    }

    public String selectString(boolean count) {
        if (count) return "SELECT COUNT(*)";

        if (columnList.size() == 0) return "";
        return "SELECT" + implode(columnList, ",");
    }

    public String fromString() {
        if (fromList.size() == 0) return "";
        return " FROM" + implode(fromList, ",");
    }

    public String whereString() {
        if (whereList.size() == 0) return "";
        return " WHERE" + implode(whereList, " AND");

    }

    public String groupString() {
        if (groupList.size() == 0) return "";
        return " GROUP BY" + implode(groupList, ",");
    }

    public String sortString() {
        if (sortList.size() == 0) return "";
        return " ORDER BY " + implode(sortList, ",");
    }

    public String getQueryString(boolean selectCount) {
        // For select("id").from("users", "u").where("u.age > :age", 18), the count form is "SELECT
        // COUNT(*) FROM users AS u WHERE u.age > :age"; the full form starts with "SELECT id" and
        // adds any ORDER BY.
        return selectString(selectCount) + fromString() + whereString() + groupString() + (selectCount ? "" : sortString());
    }

    private String getParamName(String whereSql) {
        Matcher matcher = PARAM_NAME.matcher(whereSql);
        matcher.find();
        return matcher.group(1);
    }

    private String implode(List<String> list, String glue) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String s : list) {
            i++;
            // The glue comes before every element after the first, and each element gets a leading
            // space, so ["a", "b"] with "," gives " a, b".
            if (i > 1) builder.append(glue);
            builder.append(" ").append(s);
        }
        return builder.toString();
    }

    public boolean doesntHaveTable(String table) {
        return !hasTable(table);
    }

    public boolean hasTable(String table) {
        // Only the first word is compared, without regard to case, so "Users u" matches an entry
        // "users AS x" whatever its alias.
        String tableName = getFirstWordLowerCase(table);
        for (String tbl : fromList) {
            if (getFirstWordLowerCase(tbl).equals(tableName)) {
                return true;
            }
        }
        return false;
    }

    public String getFirstWordLowerCase(String from) {
        return from.replaceFirst("\\s.*", "").toLowerCase();
    }

}
