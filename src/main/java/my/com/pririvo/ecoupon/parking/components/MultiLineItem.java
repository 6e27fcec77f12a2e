/*
 * Contract for items that supply the lines of text a row shows.
 */
package my.com.pririvo.ecoupon.parking.components;

public interface MultiLineItem {
    public String[] getTextArray();
}
