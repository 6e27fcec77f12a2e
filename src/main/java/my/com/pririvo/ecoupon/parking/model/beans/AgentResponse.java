/*
 * Holds a response code and a reload id, both set by the only constructor and replaceable through
 * setters. The fields have package access, so classes in this package can also read them directly.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

public class AgentResponse {

    String responseCode;
    String reloadId;

    public AgentResponse(String responseCode, String reloadId) {
        this.responseCode = responseCode;
        this.reloadId = reloadId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getReloadId() {
        return reloadId;
    }

    public void setReloadId(String reloadId) {
        this.reloadId = reloadId;
    }

}
