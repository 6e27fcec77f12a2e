/*
 * Pairs a parking id with a council id as two plain string properties, both null until set, with
 * nothing beyond getters and setters.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

public class ParkingId {
    private String parkingid;
    private String councilid;


    public String getCouncilid() {
        return councilid;
    }

    public void setCouncilid(String councilid) {
        this.councilid = councilid;
    }

    public String getParkingid() {
        return parkingid;
    }

    public void setParkingid(String parkingid) {
        this.parkingid = parkingid;
    }
}
