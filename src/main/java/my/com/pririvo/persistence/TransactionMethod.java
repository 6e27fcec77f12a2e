package my.com.pririvo.persistence;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <p>
 * For transaction usage. put all transaction parts into an implementation of this class
 * </p>
 *
 * @param <T> type of return data
 */
public interface TransactionMethod<T> {
    /**
     * transaction parts of hibernate codes
     *
     * @param session     Hibernate Session
     * @param transaction Hibernate Transaction
     * @return return data if needed
     * @throws Exception if there any error occurs during transaction process
     */
    T execute(Session session, Transaction transaction) throws Exception;
}
