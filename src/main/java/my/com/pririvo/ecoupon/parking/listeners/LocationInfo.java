package my.com.pririvo.ecoupon.parking.listeners;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position with the map zoom it was picked at and its address; the address stays null until it
 * has been looked up. Every field crosses a Parcel.
 */
public class LocationInfo implements Parcelable {
    private double latitude;
    private double longitude;
    private float zoom;
    private String address;

    public LocationInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A change to one needs the same
     * change to the other.
     */
    protected LocationInfo(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        zoom = in.readFloat();
        // readString gives back null when null was written, so an address not yet looked up stays
        // null.
        address = in.readString();
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(zoom);
        dest.writeString(address);
    }

    /**
     * Copies every field of this location into the given one.
     */
    public void setToLocation(LocationInfo location) {
        // Nothing new is created. The target must not be null, and every field of it is
        // overwritten, the address even when it is null.
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setZoom(zoom);
        location.setAddress(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Zoom has no getter; it leaves only through setToLocation and the Parcel.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
