/*
 * Contract for items that decide whether a query string keeps them.
 */
package my.com.pririvo.ecoupon.parking.components;

public interface FilterableItem {
    boolean include(CharSequence q);
}
