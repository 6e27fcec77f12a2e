/*
 * Contract for objects that expose a string key through getKey.
 */
package my.com.pririvo.ecoupon.parking.components;

public interface Mappable {
    public String getKey();
}
