/*
 * Represents a reload entry with a council id, an imei string, a reload id, an amount, a time
 * value and a date. Only the three strings councilid, reloadid and imei cross an Android Parcel,
 * so reloadamt, reloadtime and reloaddate are null on any copy rebuilt through CREATOR.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

public class Reload implements Parcelable {
    private String councilid;
    private String imei;
    private String reloadid;
    private BigDecimal reloadamt;
    private Integer reloadtime;
    private Date reloaddate;

    public Reload() {
    }

    /**
     * Reads councilid, reloadid and imei in that order. This is not the field declaration order,
     * but it must match the write order in writeToParcel; swapping two reads would silently
     * exchange the two values.
     */
    protected Reload(Parcel in) {
        councilid = in.readString();
        reloadid = in.readString();
        imei = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(councilid);
        dest.writeString(reloadid);
        dest.writeString(imei);
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reload> CREATOR = new Creator<Reload>() {
        @Override
        public Reload createFromParcel(Parcel in) {
            return new Reload(in);
        }

        @Override
        public Reload[] newArray(int size) {
            return new Reload[size];
        }
    };

    public String getCouncilid() {
        return councilid;
    }

    public void setCouncilid(String councilid) {
        this.councilid = councilid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Date getReloaddate() {
        return reloaddate;
    }

    public void setReloaddate(Date reloaddate) {
        this.reloaddate = reloaddate;
    }

    public String getReloadid() {
        return reloadid;
    }

    public void setReloadid(String reloadid) {
        this.reloadid = reloadid;
    }

    public Integer getReloadtime() {
        return reloadtime;
    }

    public void setReloadtime(Integer reloadtime) {
        this.reloadtime = reloadtime;
    }

    public BigDecimal getReloadamt() {
        return reloadamt;
    }

    public void setReloadamt(BigDecimal reloadamt) {
        this.reloadamt = reloadamt;
    }
}
