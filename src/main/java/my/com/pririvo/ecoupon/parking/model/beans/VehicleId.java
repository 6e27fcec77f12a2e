/*
 * Wraps the single vehicleid string that forms the vehicle key, declared as a non-nullable VARCHAR
 * column of length 15.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import my.com.pririvo.annotations.Column;

public class VehicleId {
    @Column(name = "vehicleid", length = 15, type = Column.TYPE.VARCHAR, nullable = false)
    private String vehicleid;

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }
}
