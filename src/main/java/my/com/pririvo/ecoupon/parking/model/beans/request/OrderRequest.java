/*
 * Order data holder with council id, source type, amount, device type and version, filled through
 * the five-argument constructor or through setters after the empty one.
 */
package my.com.pririvo.ecoupon.parking.model.beans.request;

import java.math.BigDecimal;

public class OrderRequest {

    private String councilId;
    private String fromType;
    /**
     * BigDecimal keeps the amount exact in decimal, unlike the Float amount in ParkingRequestBean.
     */
    private BigDecimal orderAmt;
    private String deviceType;
    private String version;


    /**
     * Leaves every field null, for code that fills the fields through setters.
     */
    public OrderRequest() {
    }

    /**
     * Assigns each argument directly without checks, so nulls are kept as given.
     */
    public OrderRequest(String councilId, String fromType, BigDecimal orderAmt, String deviceType, String version) {
        this.councilId = councilId;
        this.fromType = fromType;
        this.orderAmt = orderAmt;
        this.deviceType = deviceType;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCouncilId() {
        return councilId;
    }

    public void setCouncilId(String councilId) {
        this.councilId = councilId;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public BigDecimal getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(BigDecimal orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
