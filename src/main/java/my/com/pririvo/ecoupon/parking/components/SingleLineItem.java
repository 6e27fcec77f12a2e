/*
 * Base item that shows its toString as its single line and passes every filter.
 */
package my.com.pririvo.ecoupon.parking.components;

public class SingleLineItem implements MultiLineItem, FilterableItem {
    @Override
    public String[] getTextArray() {
        return new String[]{toString()};
    }

    @Override
    public boolean include(CharSequence q) {
        // Not filterable item. Always include.
        return true;
    }
}
