/*
 * Carries one customer's account at one council: council id, name and logo, minimum time, balance
 * time and amount, and the last reload, parking and transaction times with their dates. Council's
 * constructor copies councilid, councilname, mintime and logoBytes from this bean, so those four
 * fields decide what a Council built from it holds.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.math.BigDecimal;
import java.util.Date;

public class CustomerAccountBean {
    private String councilid;
    private String councilname;
    /**
     * Council never reads this string; only logoBytes reaches Council.logo, so a bean with only
     * this field set gives a Council whose logo is null.
     */
    private String logo;
    private byte[] logoBytes;
    /**
     * Copied into Council.minMinutes, which is declared non-nullable there.
     */
    private Integer mintime;
    private Integer baltime;
    private Integer lastreloadtime;
    private Date lastreloaddate;
    private Integer lastparkingtime;
    private Date lastparkingdate;
    /**
     * BigDecimal keeps decimal amounts exact: 0.10 plus 0.20 gives exactly 0.30, which double
     * arithmetic does not.
     */
    private BigDecimal balamt;
    private Date lasttransdate;
    private Integer lasttranstime;

    public String getCouncilid() {
        return councilid;
    }

    public void setCouncilid(String councilid) {
        this.councilid = councilid;
    }

    public String getCouncilname() {
        return councilname;
    }

    public void setCouncilname(String councilname) {
        this.councilname = councilname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getBaltime() {
        return baltime;
    }

    public void setBaltime(Integer baltime) {
        this.baltime = baltime;
    }

    public Integer getLastreloadtime() {
        return lastreloadtime;
    }

    public void setLastreloadtime(Integer lastreloadtime) {
        this.lastreloadtime = lastreloadtime;
    }

    public Date getLastreloaddate() {
        return lastreloaddate;
    }

    public void setLastreloaddate(Date lastreloaddate) {
        this.lastreloaddate = lastreloaddate;
    }

    public Integer getLastparkingtime() {
        return lastparkingtime;
    }

    public void setLastparkingtime(Integer lastparkingtime) {
        this.lastparkingtime = lastparkingtime;
    }

    public Date getLastparkingdate() {
        return lastparkingdate;
    }

    public void setLastparkingdate(Date lastparkingdate) {
        this.lastparkingdate = lastparkingdate;
    }

    public Integer getMintime() {
        return mintime;
    }

    public void setMintime(Integer mintime) {
        this.mintime = mintime;
    }

    public byte[] getLogoBytes() {
        return logoBytes;
    }

    public void setLogoBytes(byte[] logoBytes) {
        this.logoBytes = logoBytes;
    }

    public BigDecimal getBalamt() {
        return balamt;
    }

    public void setBalamt(BigDecimal balamt) {
        this.balamt = balamt;
    }

    public Integer getLasttranstime() {
        return lasttranstime;
    }

    public void setLasttranstime(Integer lasttranstime) {
        this.lasttranstime = lasttranstime;
    }

    public Date getLasttransdate() {
        return lasttransdate;
    }

    public void setLasttransdate(Date lasttransdate) {
        this.lasttransdate = lasttransdate;
    }
}
