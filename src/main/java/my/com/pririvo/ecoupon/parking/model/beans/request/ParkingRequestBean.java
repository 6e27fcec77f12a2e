/*
 * Parking request that adds vehicle number, council id, amount and duration to the device info and
 * IC number handled by RequestBean. The constructor sets every value, and setters can change them
 * later.
 */
package my.com.pririvo.ecoupon.parking.model.beans.request;

import my.com.pririvo.ecoupon.parking.listeners.DeviceInfo;

public class ParkingRequestBean extends RequestBean {

    private String vehicleNo;
    private String councilId;
    /**
     * Boxed types let amount and duration be null; Float is binary floating point, so a decimal
     * value such as 0.1 is held only approximately.
     */
    private Float parkingAmount;
    private Integer duration;

    /**
     * Java requires the super call to come first; each value then goes through its setter, so a
     * subclass overriding a setter also changes what construction stores.
     */
    public ParkingRequestBean(DeviceInfo deviceInfo, String icNo, String vehicleNo, String councilId, Float parkingAmount, Integer duration) {
        super(deviceInfo);
        setIcNo(icNo);
        setVehicleNo(vehicleNo);
        setCouncilId(councilId);
        setParkingAmount(parkingAmount);
        setDuration(duration);
    }

    public String getCouncilId() {
        return councilId;
    }

    public void setCouncilId(String councilId) {
        this.councilId = councilId;
    }

    public Float getParkingAmount() {
        return parkingAmount;
    }

    public void setParkingAmount(Float parkingAmount) {
        this.parkingAmount = parkingAmount;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }
}
