/*
 * Carries one payment record: council and transaction ids, the transaction date and amount, a
 * payment status and a channel, each a plain property with a getter and setter. Unlike the parking
 * and reload beans beside it, it is not Parcelable. Every field is null until its setter is
 * called.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.math.BigDecimal;
import java.util.Date;

public class PaymentBean {
    private String councilid;
    private String transid;
    private Date transdate;
    private BigDecimal transamt;
    private String paymentstatus;
    private String channel;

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

    public Date getTransdate() {
        return transdate;
    }

    public void setTransdate(Date transdate) {
        this.transdate = transdate;
    }

    public BigDecimal getTransamt() {
        return transamt;
    }

    public void setTransamt(BigDecimal transamt) {
        this.transamt = transamt;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }
}
