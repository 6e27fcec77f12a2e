/*
 * Models a vehicle as a table row: @Table and @Column declare a name, type and length for each
 * persisted field, and the VehicleId held under @Composite supplies the vehicleid key column. The
 * same object feeds UI lists through getTextArray and include. It can cross an Android Parcel, but
 * only the vehicle id and remark are parceled. The deleted, fresh and updated flags carry no
 * column annotation and are plain flags set through their setters. equals compares vehicleid plus
 * five text fields.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.Composite;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.ecoupon.parking.components.FilterableItem;
import my.com.pririvo.ecoupon.parking.components.MultiLineItem;
import my.com.pririvo.ecoupon.parking.util.StringUtil;

@Table("VEHICLE")
public class Vehicle implements MultiLineItem, Parcelable, Cloneable, FilterableItem {
    @Composite
    private VehicleId id;

    @Column(name = "colorid", length = 3, type = Column.TYPE.VARCHAR)
    private String colorid;

    @Column(name = "makerid", length = 3, type = Column.TYPE.VARCHAR)
    private String makerid;

    @Column(name = "lastupd", type = Column.TYPE.BIGINT)
    private Long lastupd;

    @Column(name = "model", length = 50, type = Column.TYPE.VARCHAR)
    private String model;

    @Column(name = "vehiclestatus", length = 1, type = Column.TYPE.VARCHAR)
    private String vehiclestatus;

    @Column(name = "remark", length = 50, type = Column.TYPE.VARCHAR)
    private String remark;
    private boolean deleted;
    private boolean fresh;
    private boolean updated;

    public Vehicle() {
    }

    /**
     * Rebuilds only the vehicle id, wrapped in a new VehicleId, and the remark, reading them in
     * the order writeToParcel writes them. Colour, maker, model, status and lastupd come back
     * null, and the three flags come back false.
     */
    protected Vehicle(Parcel in) {
        id = new VehicleId();
        id.setVehicleid(in.readString());
        remark = in.readString();
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Calls id.getVehicleid() directly, so id must be set before the object is parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id.getVehicleid());
        dest.writeString(remark);
    }

    /**
     * Gives the remark first and the vehicle id second; either entry may be null.
     */
    @Override
    public String[] getTextArray() {
        return new String[]{remark, id.getVehicleid()};
    }

    /**
     * super.clone() makes a shallow copy, so the clone shares the same VehicleId object, and
     * changing its vehicleid affects both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Matches case-insensitively as a substring of the vehicle id or, when present, of the remark.
     * For example, the text "ab12" matches vehicle id "AB1234". A vehicle with no id or no
     * vehicleid never matches, even if its remark would.
     */
    @Override
    public boolean include(CharSequence text) {
        text = text.toString().toLowerCase();
        if (id == null) {
            return false;
        }
        if (id.getVehicleid() == null) {
            return false;
        }

        return id.getVehicleid().toLowerCase().contains(text)
                || (remark != null && remark.toLowerCase().contains(text));
    }

    public String getColorid() {
        return colorid;
    }

    public void setColorid(String colorid) {
        this.colorid = colorid;
    }

    public VehicleId getId() {
        return id;
    }

    public void setId(VehicleId id) {
        this.id = id;
    }

    public String getMakerid() {
        return makerid;
    }

    public void setMakerid(String makerid) {
        this.makerid = makerid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Long getLastupd() {
        return lastupd;
    }

    public void setLastupd(Long lastupd) {
        this.lastupd = lastupd;
    }

    public String getVehiclestatus() {
        return vehiclestatus;
    }

    public void setVehiclestatus(String vehiclestatus) {
        this.vehiclestatus = vehiclestatus;
    }

    /**
     * Compares vehicleid, remark, colorid, makerid, vehiclestatus and model through
     * StringUtil.areEqual. lastupd and the deleted, fresh and updated flags are ignored, so a copy
     * that differs only in those still counts as equal. Both objects need a non-null id, since
     * getId() is dereferenced on each.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null) {
            if (other instanceof Vehicle) {
                Vehicle otherVehicle = (Vehicle) other;
                return StringUtil.areEqual(otherVehicle.getId().getVehicleid(), getId().getVehicleid()) &&
                        StringUtil.areEqual(otherVehicle.getRemark(), remark) &&
                        StringUtil.areEqual(otherVehicle.getColorid(), colorid) &&
                        StringUtil.areEqual(otherVehicle.getMakerid(), makerid) &&
                        StringUtil.areEqual(otherVehicle.getVehiclestatus(), vehiclestatus) &&
                        StringUtil.areEqual(otherVehicle.getModel(), model);
            }
        }
        return false;
    }

    /**
     * The vehicle id's hash, so that equal vehicles hash alike.
     */
    @Override
    public int hashCode() {
        return id == null || id.getVehicleid() == null ? 0 : id.getVehicleid().hashCode();
    }

    @Override
    public String toString() {
        return id.getVehicleid();
    }
}
