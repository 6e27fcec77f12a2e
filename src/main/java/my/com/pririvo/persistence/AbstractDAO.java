/*
 * Base for data access classes in which every public operation wraps its work in an anonymous
 * TransactionMethod and hands it to runTransaction. runTransaction gets the current session for
 * the subclass's factory name, begins a transaction, runs the work, commits, and in finally passes
 * the transaction to the persistence util's rollback. The work comes from a CriteriaMethod that
 * builds a Criteria, from a QueryMethod that renders native SQL from a QueryBuilder, or from a
 * stored procedure name with positional arguments. Protected session-level helpers apply sorting,
 * pagination, row counts and mapping of rows onto bean classes.
 */
package my.com.pririvo.persistence;

import java.io.Serializable;
import java.util.List;

import my.com.pririvo.util.ValidationUtil;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.AliasToBeanResultTransformer;

public abstract class AbstractDAO {
    /**
     * Returns true whenever no exception is thrown, so a failure surfaces only as an exception.
     */
    public boolean saveOrUpdate(final Object entity) throws Exception {
        runTransaction(new TransactionMethod<Void>() {
            @Override
            public Void execute(Session session,
                    Transaction transaction) throws Exception {
                session.saveOrUpdate(entity);
                return null;
            }
        });
        return true;
    }

    public Serializable saveUpdate(final Object entity,
            final boolean update) throws Exception {
        return runTransaction(new TransactionMethod<Serializable>() {
            @Override
            public Serializable execute(Session session,
                    Transaction transaction) throws Exception {
                // With update set, the result is Boolean.TRUE rather than an identifier; otherwise
                // it is the identifier that save generates.
                if (update) {
                    session.update(entity);
                    return true;
                }
                return session.save(entity);
            }
        });
    }

    public Serializable save(final Object entity) throws Exception {
        return runTransaction(new TransactionMethod<Serializable>() {
            @Override
            public Serializable execute(Session session,
                    Transaction transaction) throws Exception {
                return session.save(entity);
            }
        });
    }

    public boolean update(final Object entity) throws Exception {
        runTransaction(new TransactionMethod<Void>() {
            @Override
            public Void execute(Session session,
                    Transaction transaction) throws Exception {
                session.update(entity);
                return null;
            }
        });
        return true;
    }

    /**
     * Loads every entity the criteria match, then deletes them one at a time inside the same
     * transaction.
     */
    public <T> boolean delete(final CriteriaMethod<T> criteriaMethod) throws Exception {
        return runTransaction(new TransactionMethod<Boolean>() {
            @Override
            public Boolean execute(Session session,
                    Transaction transaction) throws Exception {
                return delete(session, criteriaMethod);
            }
        });
    }

    public <T> List<T> getList(final CriteriaMethod<T> criteriaMethod) throws Exception {
        return runTransaction(new TransactionMethod<List<T>>() {
            @Override
            public List<T> execute(Session session,
                    Transaction transaction) throws Exception {
                return getList(session, criteriaMethod);
            }
        });
    }

    /**
     * The total count is computed only when limit is non-null; otherwise the returned BeanList
     * carries a total of 0.
     */
    public <T> BeanList<T> getBeanList(final CriteriaMethod<T> criteriaMethod,
            final Integer offset,
            final Integer limit,
            final String sort) throws Exception {
        return runTransaction(new TransactionMethod<BeanList<T>>() {
            @Override
            public BeanList<T> execute(Session session,
                    Transaction transaction) throws Exception {
                return getBeanList(session, criteriaMethod, offset, limit, sort);
            }
        });
    }

    public <T> List<T> getList(final QueryMethod<T> queryMethod,
            final Class<T> klass) throws Exception {
        return runTransaction(new TransactionMethod<List<T>>() {
            @Override
            public List<T> execute(Session session,
                    Transaction transaction) throws Exception {
                return getList(session, queryMethod, klass);
            }
        });
    }

    public <T> List<T> getList(final QueryProcessCallback<T> queryCallback, final String sql, final Class<T> klass) throws Exception {
        return runTransaction(new TransactionMethod<List<T>>() {
            @Override
            public List<T> execute(Session session,
                    Transaction transaction) throws Exception {

                SQLQuery query = session.createSQLQuery(sql);

                // The callback runs on the fresh query before it executes, so it can bind
                // parameters or set options first.
                queryCallback.process(query);

                // Object[].class returns the raw rows without a bean transformer, which suits
                // multi-column results that have no bean class.
                if (klass == Object[].class) {
                    return (List<T>) getList(session, query);
                }
                return getList(query, klass);
            }
        });
    }

    public <T> List<T> getList(final QueryMethod<T> queryMethod) throws Exception {
        return runTransaction(new TransactionMethod<List<T>>() {
            @Override
            public List<T> execute(Session session,
                    Transaction transaction) throws Exception {
                return getList(session, queryMethod);
            }
        });
    }

    public <T> BeanList<T> getBeanList(final QueryMethod<T> queryMethod,
            final Class<T> klass,
            final Integer offset,
            final Integer limit) throws Exception {
        return runTransaction(new TransactionMethod<BeanList<T>>() {
            @Override
            public BeanList<T> execute(Session session,
                    Transaction transaction) throws Exception {
                return getBeanList(session, queryMethod, klass, offset, limit);
            }
        });
    }

    protected <T> T getUnique(final QueryMethod<T> queryMethod,
            final Class<T> klass) throws Exception {
        return runTransaction(new TransactionMethod<T>() {
            @Override
            public T execute(Session session,
                    Transaction transaction) throws Exception {
                return getUnique(session, queryMethod, klass);
            }
        });
    }

    /**
     * Uses the non-count query and returns its single raw result with no bean transformation.
     */
    protected Object getUnique(final QueryMethod<Object> queryMethod) throws Exception {
        return runTransaction(new TransactionMethod<Object>() {
            @Override
            public Object execute(Session session,
                    Transaction transaction) throws Exception {
                return getUnique(queryMethod.getQuery(session, false));
            }
        });
    }

    protected <T> T getUnique(final CriteriaMethod<T> criteriaMethod) throws Exception {
        return runTransaction(new TransactionMethod<T>() {
            @Override
            public T execute(Session session,
                    Transaction transaction) throws Exception {
                return getUnique(session, criteriaMethod);
            }
        });
    }

    /**
     * For name "p" with two arguments, the statement run is "exec p ?, ?", with the arguments
     * bound in order.
     */
    public void callUpdate(final String name,
            final Object... paramArray) throws Exception {
        runTransaction(new TransactionMethod<Void>() {
            @Override
            public Void execute(Session session,
                    Transaction transaction) throws Exception {
                getCallQuery(session, name, paramArray).executeUpdate();
                return null;
            }
        });
    }

    public <T> List<T> callList(final Class<T> klass,
            final String name,
            final Object... paramArray) throws Exception {
        return runTransaction(new TransactionMethod<List<T>>() {
            @Override
            public List<T> execute(Session session,
                    Transaction transaction) throws Exception {
                Query callQuery = getCallQuery(session, name, paramArray);
                return getList(callQuery, klass);
            }
        });
    }

    public <T> T callUnique(final Class<T> klass,
            final String name,
            final Object... paramArray) throws Exception {
        return runTransaction(new TransactionMethod<T>() {
            @Override
            public T execute(Session session,
                    Transaction transaction) throws Exception {
                Query callQuery = getCallQuery(session, name, paramArray);
                return getUnique(callQuery, klass);
            }
        });
    }

    public <T> T runTransaction(final TransactionMethod<T> transactionMethod) throws Exception {
        return runTransaction(transactionMethod, getFactoryName());
    }

    /**
     * The transaction is committed inside the try, and the finally always hands it to
     * rollbackTransaction, which acts only on a still-active transaction. A committed transaction
     * therefore passes through untouched, while one left active by an exception from execute is
     * rolled back and its session closed. If beginTransaction throws, the transaction is still
     * null and nothing is rolled back.
     */
    private <T> T runTransaction(final TransactionMethod<T> transactionMethod,
            final String factoryName) throws Exception {
        T result;
        Session session = getPersistenceUtil().getCurrentSession(factoryName);
        Transaction transaction = null;
        try {
            transaction = session.beginTransaction();
            result = transactionMethod.execute(session, transaction);
            transaction.commit();
        } finally {
            getPersistenceUtil().rollbackTransaction(transaction, factoryName);
        }
        return result;
    }

    protected abstract String getFactoryName();

    protected abstract BasePersistenceUtil getPersistenceUtil();

    protected <T> T getUnique(Session session,
            QueryMethod<T> queryMethod,
            Class<T> klass) {
        Query query = queryMethod.getQuery(session, false);
        return getUnique(query, klass);
    }

    protected <T> T getUnique(Session session, CriteriaMethod<T> criteriaMethod) {
        Criteria criteria = criteriaMethod.getCriteria(session);
        return getUnique(session, criteria);
    }

    /**
     * Returns true even when nothing matched.
     */
    @SuppressWarnings({"rawtypes"})
    private <T> boolean delete(Session session,
            CriteriaMethod<T> criteriaMethod) {
        Criteria criteria = criteriaMethod.getCriteria(session);
        List list = criteria.list();
        for (Object object : list) {
            session.delete(object);
        }
        return true;
    }

    @SuppressWarnings({"rawtypes"})
    protected <T> BeanList<T> getBeanList(Session session,
            CriteriaMethod<T> criteriaMethod,
            Integer offset,
            Integer limit,
            String sort) {
        int total = 0;
        // The count runs on its own Criteria from a second getCriteria call because getCount puts
        // a row-count projection on it, which would otherwise turn the list query into a count.
        if (limit != null) {
            // only get total record if pagination is set
            Criteria criteria = criteriaMethod.getCriteria(session);
            total = getCount(criteria);
        }

        List list = getList(session, criteriaMethod, offset, limit, sort);
        // Raw BeanList because the criteria list is untyped.
        return new BeanList(list, total);
    }

    protected <T> List<T> getList(Session session,
            CriteriaMethod<T> criteriaMethod) {
        return getList(session, criteriaMethod, null);
    }

    protected <T> List<T> getList(Session session,
            CriteriaMethod<T> criteriaMethod,
            String sort) {
        return getList(session, criteriaMethod, null, null, sort);
    }

    protected <T> List<T> getList(Session session,
            CriteriaMethod<T> criteriaMethod,
            Integer offset,
            Integer limit,
            String sort) {
        Criteria criteria = criteriaMethod.getCriteria(session);
        return getList(criteria, offset, limit, sort);
    }

    /**
     *
     * @see {@link my.com.pririvo.persistence.QueryMethod}
     */
    protected <T> List<T> getList(Session session,
            QueryMethod<T> queryMethod) {
        Query query = queryMethod.getQuery(session, false);
        return (List<T>) getList(session, query);
    }

    /**
     *
     * @see {@link my.com.pririvo.persistence.QueryMethod}
     */
    protected <T> BeanList<T> getBeanList(Session session,
            QueryMethod<T> queryMethod,
            Class<T> klass,
            Integer offset,
            Integer limit) {
        int total = 0;
        if (limit != null) {
            // only get total record if pagination is set
            Query query = queryMethod.getQuery(session, true);
            total = getCount(query);
        }

        List<T> list = getList(session, queryMethod, klass, offset, limit);
        return new BeanList<T>(list, total);
    }

    /**
     *
     * @see {@link my.com.pririvo.persistence.QueryMethod}
     */
    protected <T> List<T> getList(Session session,
            QueryMethod<T> queryMethod,
            Class<T> klass) {
        return getList(session, queryMethod, klass, null, null);
    }

    /**
     *
     * @see {@link my.com.pririvo.persistence.QueryMethod}
     */
    protected <T> List<T> getList(Session session,
            QueryMethod<T> queryMethod,
            Class<T> klass,
            Integer offset,
            Integer limit) {
        Query query = queryMethod.getQuery(session, false);
        // The offset is applied only together with a limit; an offset alone is ignored.
        if (limit != null) {
            setPagination(query, offset, limit);
        }

        return getList(query, klass);
    }

    protected Query getCallQuery(Session session,
            String name,
            Object... paramArray) {
        String strQuery = getCallString(name, paramArray);
        Query query = session.createSQLQuery(strQuery);

        // Parameters are bound by zero-based position in the same order as the "?" placeholders
        // built by getCallString.
        for (int i = 0; i < paramArray.length; i++) {
            query.setParameter(i, paramArray[i]);
        }
        return query;
    }

    protected String getCallString(String name,
            Object... paramArray) {
        // With no arguments the result is just "exec name"; with three it is "exec name ?, ?, ?".
        String strQuery = "exec " + name;
        for (int i = 0; i < paramArray.length; i++) {
            if (i > 0) {
                strQuery += ",";
            }
            strQuery += " ?";
        }
        return strQuery;
    }

    protected Criteria setPagination(Criteria criteria,
            Integer offset,
            Integer limit) {
        if (offset != null) {
            criteria.setFirstResult(offset);
        }
        if (limit != null) {
            criteria.setMaxResults(limit);
        }
        return criteria;
    }

    protected Query setPagination(Query query,
            Integer offset,
            Integer limit) {
        if (offset != null) {
            query.setFirstResult(offset);
        }
        if (limit != null) {
            query.setMaxResults(limit);
        }

        return query;
    }

    protected int getCount(Criteria criteria) {
        // Puts a row-count projection on the given Criteria, which changes that Criteria for any
        // later use; Hibernate returns the row count as a Long.
        criteria.setProjection(Projections.rowCount());
        return ((Long) criteria.uniqueResult()).intValue();
    }

    protected int getCount(Query query) {
        // The native COUNT(*) comes back as the driver's numeric type (Integer, Long, BigInteger).
        return ((Number) query.uniqueResult()).intValue();
    }

    protected Object getUnique(Query query) {
        return query.uniqueResult();
    }

    protected <T> T getUnique(Session session, Criteria criteria) {
        return (T) criteria.uniqueResult();
    }

    /**
     *
     * @param sort single column sort: e.g. "dateBirth:DESC"
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> getList(Criteria criteria, Integer offset, Integer limit,
                                  String sort) {
        // The sort must take the form "column:DIRECTION" with a colon; only the exact string
        // "DESC" sorts descending, so "dateBirth:desc" sorts ascending.
        if (ValidationUtil.nonNullAndNotEmpty(sort)) {
            String[] arrSort = sort.split(":");
            String column = arrSort[0];
            criteria.addOrder(arrSort[1].equals("DESC") ? Order.desc(column) : Order.asc(column));
        }

        // As with queries, the offset takes effect only when a limit is set.
        if (limit != null) {
            setPagination(criteria, offset, limit);
        }
        return criteria.list();
    }

    protected List<?> getList(Session session, Query query) {
        return query.list();
    }

    protected <T> List<T> getList(Query query, Class<T> klass) {
        // String and Integer are taken as single scalar columns and left as they are; any other
        // class gets AliasToBeanResultTransformer, which fills bean properties named after the
        // column aliases.
        if (!(klass == String.class || klass == Integer.class)) {
            query.setResultTransformer(new AliasToBeanResultTransformer(klass));
        }
        return query.list();
    }

    protected <T> T getUnique(Query query, Class<T> klass) {
        if (!(klass == String.class || klass == Integer.class)) {
            query.setResultTransformer(new AliasToBeanResultTransformer(klass));
        }
        return (T) query.uniqueResult();
    }

}
