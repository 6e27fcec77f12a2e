package my.com.pririvo.persistence;

import java.util.List;

/**
 * One page of beans together with the total count of all of them (0 when not paged).
 */
public class BeanList<T> {
    private List<T> list;
    /**
     * The app's BeanList reads JSON fields named list and total.
     */
    private int total;

    public BeanList(List<T> list, int total) {
        this.list = list;
        this.total = total;
    }
}
