/*
 * Named ArrayList of CompoundBean entries, adding no members of its own.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import java.util.ArrayList;

import my.com.pririvo.ecoupon.parking.model.beans.CompoundBean;

public class CompoundBeanList extends ArrayList<CompoundBean> {
}
