/*
 * Named list type for Area beans, built on the generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.Area;

public class AreaBeanList extends BeanList<Area> {
}
