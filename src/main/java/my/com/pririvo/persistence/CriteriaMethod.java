/*
 * Callback that builds a Hibernate Criteria against the session it is given.
 */
package my.com.pririvo.persistence;

import org.hibernate.Criteria;
import org.hibernate.Session;

public interface CriteriaMethod<T> {
    Criteria getCriteria(Session session);
}
