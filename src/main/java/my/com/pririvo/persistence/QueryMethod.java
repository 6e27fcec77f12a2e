/*
 * Subclasses supply a QueryBuilder through initQueryBuilder, and getQuery renders it as native
 * SQL, either in full or as a count, and binds its parameters. The builder is created on first use
 * and then cached, so the count query and the list query of one page come from the same builder.
 */
package my.com.pririvo.persistence;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public abstract class QueryMethod<T> {
    private QueryBuilder queryBuilder = null;

    public Query getQuery(Session session, boolean count) {
        SQLQuery query = session.createSQLQuery(getQueryBuilder().getQueryString(count));
        return getQueryBuilder().setParamsTo(query);
    }

    public final QueryBuilder getQueryBuilder() {
        if (this.queryBuilder == null) {
            queryBuilder = initQueryBuilder();
        }
        return queryBuilder;
    }

    public abstract QueryBuilder initQueryBuilder();
}
