package my.com.pririvo.ecoupon.parking.model.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One parking as the server lists it. A start and end time are always present; the coordinates
 * are null or 0 when the parking was made without a location.
 */
public class ParkingBean {
    private String parkingid;
    private String councilid;
    private String zoneid;
    private String vehicleid;
    private Date starttime;
    private Date endtime;
    /**
     * Minutes. The amount is a BigDecimal, so sums of money stay exact.
     */
    private Integer duration;
    private BigDecimal amount;
    /**
     * Boxed, so a missing coordinate stays null. Test for both null and 0 before treating one as a
     * position.
     */
    private Double latitude;
    private Double longitude;

    public String getParkingid() {
        return parkingid;
    }

    public String getCouncilid() {
        return councilid;
    }

    public String getZoneid() {
        return zoneid;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public Date getStarttime() {
        return starttime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    /**
     * Minutes.
     */
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
