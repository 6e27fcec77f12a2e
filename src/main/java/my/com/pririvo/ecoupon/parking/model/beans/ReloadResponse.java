/*
 * Bundles the outcome of a reload: a response code string, a reload time, the current balance time
 * and the reload amount.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.math.BigDecimal;

public class ReloadResponse {
    /**
     * The fields have package access, so classes in this package can read or change them without
     * going through the setters.
     */
    String responseCode;
    Integer reloadTime;
    Integer currentBalTime;
    BigDecimal reloadAmt;

    /**
     * This is the only constructor and it takes all four values at once. With no no-argument
     * constructor, code that builds instances reflectively without arguments cannot create this
     * class.
     */
    public ReloadResponse(String responseCode, Integer reloadTime, Integer currentBalTime, BigDecimal reloadAmt) {
        this.responseCode = responseCode;
        this.reloadTime = reloadTime;
        this.currentBalTime = currentBalTime;
        this.reloadAmt = reloadAmt;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public Integer getReloadTime() {
        return reloadTime;
    }

    public void setReloadTime(Integer reloadTime) {
        this.reloadTime = reloadTime;
    }

    public Integer getCurrentBalTime() {
        return currentBalTime;
    }

    public void setCurrentBalTime(Integer currentBalTime) {
        this.currentBalTime = currentBalTime;
    }

    public BigDecimal getReloadAmt() {
        return reloadAmt;
    }

    public void setReloadAmt(BigDecimal reloadAmt) {
        this.reloadAmt = reloadAmt;
    }
}
