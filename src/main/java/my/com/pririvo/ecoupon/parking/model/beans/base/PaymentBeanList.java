/*
 * Named list type for PaymentBean entries, built on the generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.PaymentBean;

public class PaymentBeanList extends BeanList<PaymentBean> {
}
