/*
 * Named list type for AgentLocation beans, built on the generic BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.AgentLocation;

public class AgentLocationBeanList extends BeanList<AgentLocation> {
}
