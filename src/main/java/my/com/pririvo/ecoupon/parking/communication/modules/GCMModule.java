/*
 * Declares an empty interface with no methods to implement.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

public interface GCMModule {

}
