/*
 * Carries one parking's fields between Android components through a Parcel. writeToParcel and the
 * Parcel constructor walk the same fields in the same order: a presence byte and then the id's two
 * strings, dates as epoch milliseconds, boxed numbers through writeValue so that a null survives,
 * and amounts as Serializable. A field added, removed or moved in one method but not the other
 * shifts every later read, so both must change together.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import my.com.pririvo.ecoupon.parking.listeners.LocationInfo;

/**
 * A parking sent to the server: to be created, or as the criteria of a list (only the council id
 * of its id is then set). Every field crosses a Parcel.
 */
public class Parking implements Parcelable {
    private ParkingId id;
    private String zoneid;
    private String vehicleid;
    private Date starttime;
    private Date endtime;
    /**
     * Minutes.
     */
    private Integer duration;
    private BigDecimal rate;
    private BigDecimal amt;
    private Double latitude;
    private Double longitude;
    private String version;
    private String deviceType;
    private Date devicedate;

    public Parking() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Parking(Parcel in) {
        // A zero flag byte means the id was null when written, and no id strings follow in the
        // Parcel.
        if (in.readByte() != 0) {
            // The id is rebuilt from the two strings in the order they were written: parking id
            // first, then council id.
            id = new ParkingId();
            id.setParkingid(in.readString());
            id.setCouncilid(in.readString());
        }
        zoneid = in.readString();
        vehicleid = in.readString();
        starttime = readDate(in);
        endtime = readDate(in);
        // readValue returns null where writeValue wrote a null Integer, so an unset duration stays
        // unset.
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        // readSerializable gives back null for a null amount, and the cast holds because only a
        // BigDecimal is written at this position.
        rate = (BigDecimal) in.readSerializable();
        amt = (BigDecimal) in.readSerializable();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        version = in.readString();
        deviceType = in.readString();
        devicedate = readDate(in);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a Parking from a Parcel, for
     * example when one is passed in an Intent or a Bundle.
     */
    public static final Creator<Parking> CREATOR = new Creator<Parking>() {
        @Override
        public Parking createFromParcel(Parcel in) {
            return new Parking(in);
        }

        @Override
        public Parking[] newArray(int size) {
            return new Parking[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The 1 or 0 tells the reader whether the two id strings follow.
        dest.writeByte((byte) (id != null ? 1 : 0));
        if (id != null) {
            dest.writeString(id.getParkingid());
            dest.writeString(id.getCouncilid());
        }
        dest.writeString(zoneid);
        dest.writeString(vehicleid);
        writeDate(dest, starttime);
        writeDate(dest, endtime);
        // Unlike writeInt, writeValue also records the type and can write null.
        dest.writeValue(duration);
        dest.writeSerializable(rate);
        dest.writeSerializable(amt);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(version);
        dest.writeString(deviceType);
        writeDate(dest, devicedate);
    }

    /**
     * A null date is written as -1.
     */
    private static void writeDate(Parcel dest, Date date) {
        // For example, a start 90000 ms after the epoch is written as 90000; readDate turns -1
        // back into null and any other long into a Date.
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    private static Date readDate(Parcel in) {
        long millis = in.readLong();
        return millis != -1 ? new Date(millis) : null;
    }

    /**
     * Takes the coordinates of the given location; with no fix yet they are 0, which counts as no
     * location.
     */
    public void loadFromLocation(LocationInfo location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public ParkingId getId() {
        return id;
    }

    public void setId(ParkingId id) {
        this.id = id;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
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

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getAmt() {
        return amt;
    }

    public void setAmt(BigDecimal amt) {
        this.amt = amt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDevicedate(Date devicedate) {
        this.devicedate = devicedate;
    }
}
