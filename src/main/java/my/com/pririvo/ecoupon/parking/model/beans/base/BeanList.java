package my.com.pririvo.ecoupon.parking.model.beans.base;

import java.util.List;

/**
 * One page of beans as the server sends it, with the total count of all of them; the field names
 * are those of the server's own BeanList, so the JSON maps onto them.
 */
public class BeanList<T> {
    /**
     * Gson leaves this null when the JSON has no list.
     */
    private List<T> list;
    private int total;

    public List<T> getList() {
        return list;
    }

    /**
     * The total count of beans on the server, not the size of this page.
     */
    public int getCount() {
        return total;
    }
}
