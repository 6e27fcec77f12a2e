/*
 * Describes a reload transaction: council, transaction and reload ids, a document type, date and
 * amount, a last-check date, a channel and an order id. The six string fields travel through an
 * Android Parcel, written and read in the same order. docdate, docamt and lastcheck are left out
 * and come back null on the rebuilt object.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

public class ReloadBean implements Parcelable {
    private String councilid;
    private String transid;
    private String reloadid;
    private String doctype;
    private Date docdate;
    private BigDecimal docamt;
    private Date lastcheck;
    private String channel;
    private String orderid;

    public ReloadBean() {
    }

    /**
     * The read order councilid, transid, reloadid, doctype, channel, orderid must mirror
     * writeToParcel one for one. Because every value is a string, a mismatch would not fail; it
     * would put, say, the channel into doctype.
     */
    protected ReloadBean(Parcel in) {
        councilid = in.readString();
        transid = in.readString();
        reloadid = in.readString();
        doctype = in.readString();
        channel = in.readString();
        orderid = in.readString();
    }

    public String getCouncilid() {
        return councilid;
    }

    public void setCouncilid(String councilid) {
        this.councilid = councilid;
    }

    public String getTransid() {
        return transid;
    }

    public void setTransid(String transid) {
        this.transid = transid;
    }

    public String getReloadid() {
        return reloadid;
    }

    public void setReloadid(String reloadid) {
        this.reloadid = reloadid;
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        this.doctype = doctype;
    }

    public Date getDocdate() {
        return docdate;
    }

    public void setDocdate(Date docdate) {
        this.docdate = docdate;
    }

    public BigDecimal getDocamt() {
        return docamt;
    }

    public void setDocamt(BigDecimal docamt) {
        this.docamt = docamt;
    }

    public Date getLastcheck() {
        return lastcheck;
    }

    public void setLastcheck(Date lastcheck) {
        this.lastcheck = lastcheck;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(councilid);
        dest.writeString(transid);
        dest.writeString(reloadid);
        dest.writeString(doctype);
        dest.writeString(channel);
        dest.writeString(orderid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name when unparceling. newArray only allocates
     * an empty array of the given size, and createFromParcel hands the parcel to the protected
     * constructor.
     */
    public static final Creator<ReloadBean> CREATOR = new Creator<ReloadBean>() {
        @Override
        public ReloadBean createFromParcel(Parcel in) {
            return new ReloadBean(in);
        }

        @Override
        public ReloadBean[] newArray(int size) {
            return new ReloadBean[size];
        }
    };
}
