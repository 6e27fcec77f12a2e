/*
 * Named list type for ParkingHistoryBean entries, built on generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.ParkingHistoryBean;

public class ParkingHistoryBeanList extends BeanList<ParkingHistoryBean> {
}
