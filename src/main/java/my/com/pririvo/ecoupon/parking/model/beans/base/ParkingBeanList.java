/*
 * Named list type for ParkingBean entries, built on the generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;

public class ParkingBeanList extends BeanList<ParkingBean> {
}
