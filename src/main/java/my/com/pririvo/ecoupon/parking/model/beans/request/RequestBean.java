/*
 * Base request type extending DeviceInfo: an existing DeviceInfo is passed to the DeviceInfo
 * constructor, and the IC number is added afterwards through setIcNo.
 */
package my.com.pririvo.ecoupon.parking.model.beans.request;

import my.com.pririvo.ecoupon.parking.listeners.DeviceInfo;

public class RequestBean extends DeviceInfo {

    private String icNo;

    public RequestBean(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public String getIcNo() {
        return icNo;
    }

    public void setIcNo(String icNo) {
        this.icNo = icNo;
    }
}
