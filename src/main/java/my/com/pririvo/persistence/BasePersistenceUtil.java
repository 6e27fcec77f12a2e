/*
 * Owns a SessionFactoryManager built from the factory names the subclass provides, and hands out
 * the current session for each name. rollbackTransaction is the common cleanup step: it rolls back
 * only a transaction that is still active, then closes that factory's current session. doWork runs
 * JDBC work inside a transaction that is never committed and always ends through that cleanup.
 */
package my.com.pririvo.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import my.com.pririvo.exception.InternalServerError;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BasePersistenceUtil {

    static final Logger logger = LoggerFactory.getLogger(BasePersistenceUtil.class);
    private SessionFactoryManager sessionFactoryManager;

    /**
     * getFactoryNames is called from this constructor, before any subclass field initializers run,
     * so an override must not depend on subclass instance state.
     */
    public BasePersistenceUtil() {
        sessionFactoryManager = new SessionFactoryManager(getFactoryNames());
    }

    public abstract String[] getFactoryNames();

    public void closeAll() {
        sessionFactoryManager.closeAll();
    }

    public Session getCurrentSession(String factoryName) {
        return sessionFactoryManager.getCurrentSession(factoryName);
    }

    public void rollbackTransaction(Transaction transaction,
                                    String factoryName) throws InternalServerError {
        // A committed transaction is no longer active, so it is skipped here and its session is
        // left open.
        if (transaction != null && transaction.isActive()) {
            try {
                transaction.rollback();
            } catch (HibernateException ex) {
                logger.error(ex.getMessage(), ex);
                logger.debug("Error rolling back transaction");
                // A failed rollback is logged and turned into InternalServerError, and the session
                // close below is then skipped.
                throw new InternalServerError("Unable to finish or roll back the transaction.");
            }
            try {
                // A failure to close is only logged, so the method returns normally once the
                // rollback has succeeded.
                sessionFactoryManager.getCurrentSession(factoryName).close();
            } catch (Exception e) {
                logger.error("Session Close : " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    public String getDBVendor(String factoryName) throws SQLException, InternalServerError {
        // The anonymous Work can capture only effectively final locals, so the product name is
        // passed out through a mutable builder.
        final StringBuilder stringBuilder = new StringBuilder();
        doWork(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                stringBuilder.append(connection.getMetaData().getDatabaseProductName());
            }
        }, factoryName);
        return stringBuilder.toString();
    }

    public void doWork(Work work, String factoryName) throws SQLException, InternalServerError {
        Session session = sessionFactoryManager.getCurrentSession(factoryName);
        Transaction transaction = session.beginTransaction();
        try {
            // There is no commit; the finally rolls back the still-active transaction and closes
            // the session.
            session.doWork(work);
        } finally {
            rollbackTransaction(transaction, factoryName);
        }
    }

}
