/*
 * Named list type for ReloadBean entries, built on the generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;

public class ReloadBeanList extends BeanList<ReloadBean> {
}
