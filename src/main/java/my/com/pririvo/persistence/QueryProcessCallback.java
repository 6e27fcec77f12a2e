/*
 * Hook applied to a newly created native query before its results are listed.
 */
package my.com.pririvo.persistence;

import org.hibernate.Query;

public interface QueryProcessCallback<T> {
    void process(Query query);
}
