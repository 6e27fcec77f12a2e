/*
 * Named ArrayList of CustomerAccountBean entries, adding no members of its own.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import java.util.ArrayList;

import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;

public class CustomerAccountList extends ArrayList<CustomerAccountBean> {
}
