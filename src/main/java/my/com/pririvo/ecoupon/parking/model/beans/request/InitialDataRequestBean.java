/*
 * Request holding device details and an IC number: the device info goes to the parent constructor,
 * then icNo is set.
 */
package my.com.pririvo.ecoupon.parking.model.beans.request;

import my.com.pririvo.ecoupon.parking.listeners.DeviceInfo;

public class InitialDataRequestBean extends RequestBean {

    public InitialDataRequestBean(DeviceInfo deviceInfo, String icNo) {
        super(deviceInfo);
        setIcNo(icNo);
    }


}
