/*
 * Pairs a BeanList of ParkingBean records with a List of CustomerAccountBean entries. It only
 * stores and returns the two references, so callers share the lists they pass in, and a null stays
 * null.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.util.List;

import my.com.pririvo.ecoupon.parking.model.beans.base.BeanList;

public class ActiveParkingBean {
    private BeanList<ParkingBean> parkingBean;
    private List<CustomerAccountBean> customerAccountBean;

    public BeanList<ParkingBean> getParkingBean() {
        return parkingBean;
    }

    public void setParkingBean(BeanList<ParkingBean> parkingBean) {
        this.parkingBean = parkingBean;
    }

    public List<CustomerAccountBean> getCustomerAccountBean() {
        return customerAccountBean;
    }

    public void setCustomerAccountBean(List<CustomerAccountBean> customerAccountBean) {
        this.customerAccountBean = customerAccountBean;
    }
}
