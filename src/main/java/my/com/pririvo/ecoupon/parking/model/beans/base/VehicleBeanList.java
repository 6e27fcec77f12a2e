/*
 * Named list type for Vehicle beans, built on the generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;

public class VehicleBeanList extends BeanList<Vehicle> {
}
