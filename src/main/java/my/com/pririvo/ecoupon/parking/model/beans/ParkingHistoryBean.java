/*
 * Holds one parking record: string ids, start and end times, a duration, an amount, coordinates
 * and zone details, each with a plain getter and setter. It can cross an Android Parcel, but
 * writeToParcel and the Parcel constructor carry only the four string ids parkingid, councilid,
 * vehicleid and zoneid, in that order. Every other field is null on the rebuilt copy. The platform
 * rebuilds instances through the CREATOR field, which hands the parcel to the Parcel constructor.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

public class ParkingHistoryBean implements Parcelable {
    private String parkingid;
    private String councilid;
    private String vehicleid;
    /**
     * Every field here and below is an object type, so it stays null until a setter runs rather
     * than defaulting to zero; callers must allow for a missing time, duration, amount or
     * coordinate.
     */
    private Date starttime;
    private Date endtime;
    private Integer duration;
    private BigDecimal amount;
    private Double latitude;
    private Double longitude;
    private String zoneid;
    private String subcouncilid;
    private String zonename;

    public ParkingHistoryBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new parceled field must go at the same
     * position in both methods, or later strings land in the wrong fields.
     */
    protected ParkingHistoryBean(Parcel in) {
        parkingid = in.readString();
        councilid = in.readString();
        vehicleid = in.readString();
        zoneid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The accessor pair for the amount field is named getAmt and setAmt, so a property name taken
     * from the accessors is amt, not amount.
     */
    public BigDecimal getAmt() {
        return amount;
    }

    public void setAmt(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getStarttime() {
        return starttime;
    }

    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public String getCouncilid() {
        return councilid;
    }

    public void setCouncilid(String councilid) {
        this.councilid = councilid;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getParkingid() {
        return parkingid;
    }

    public void setParkingid(String parkingid) {
        this.parkingid = parkingid;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getSubcouncilid() {
        return subcouncilid;
    }

    public void setSubcouncilid(String subcouncilid) {
        this.subcouncilid = subcouncilid;
    }

    public String getZonename() {
        return zonename;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parkingid);
        dest.writeString(councilid);
        dest.writeString(vehicleid);
        dest.writeString(zoneid);
    }

    public static final Creator<ParkingHistoryBean> CREATOR = new Creator<ParkingHistoryBean>() {
        @Override
        public ParkingHistoryBean createFromParcel(Parcel in) {
            return new ParkingHistoryBean(in);
        }

        @Override
        public ParkingHistoryBean[] newArray(int size) {
            return new ParkingHistoryBean[size];
        }
    };
}
