/*
 * Holder for a mobile payment response: transaction and order ids, amount, status code, channel,
 * error details, checksum, payment date, instruction and code fields, plus council, device,
 * version and source data. Every field is a String except the notes array, so amounts and dates
 * stay as text and callers do any parsing. Each getter and setter maps one to one onto its field
 * with no logic. Accessor names keep the underscores, as in getOri_response, so anything that
 * matches properties by name must use those exact spellings.
 */
package my.com.pririvo.ecoupon.parking.model.beans.response;

public class MOLPayMobileResponse {

    private String devicetype;
    private String version;
    private String councilId;
    /**
     * Capitalized field, but its accessors are getError and setError, so JavaBeans introspection
     * sees a property named error.
     */
    private String Error;
    private String chksum;
    private String txn_ID;
    private String ori_response;
    private String paydate;
    private String order_id;
    /**
     * Amount is text, unlike the BigDecimal orderAmt in OrderRequest, so it must be parsed before
     * any arithmetic.
     */
    private String amount;
    private String status_code;
    private String channel;
    private String err_desc;
    private String app_code;
    private String pInstruction;
    private String msgType;
    private String pcode;
    private String pcode_lbl;
    /**
     * The only non-String field; getNotes and setNotes hand over the same array reference, so a
     * caller's later changes to the array show up here.
     */
    private String[] notes;
    private String payable_amt;
    private String expired_at;
    private String cur;
    private String mp_request_type;
    private String fromType;
    private String pgStatus;

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getChksum() {
        return chksum;
    }

    public void setChksum(String chksum) {
        this.chksum = chksum;
    }

    public String getCouncilId() {
        return councilId;
    }

    public void setCouncilId(String councilId) {
        this.councilId = councilId;
    }

    public String getOri_response() {
        return ori_response;
    }

    public void setOri_response(String ori_response) {
        this.ori_response = ori_response;
    }

    public String getTxn_ID() {
        return txn_ID;
    }

    public void setTxn_ID(String txn_ID) {
        this.txn_ID = txn_ID;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getErr_desc() {
        return err_desc;
    }

    public void setErr_desc(String err_desc) {
        this.err_desc = err_desc;
    }

    public String getApp_code() {
        return app_code;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    /**
     * The lowercase p after get comes from the field name; introspection reads this as property
     * pInstruction.
     */
    public String getpInstruction() {
        return pInstruction;
    }

    public void setpInstruction(String pInstruction) {
        this.pInstruction = pInstruction;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getPcode_lbl() {
        return pcode_lbl;
    }

    public void setPcode_lbl(String pcode_lbl) {
        this.pcode_lbl = pcode_lbl;
    }

    public String getPayable_amt() {
        return payable_amt;
    }

    public void setPayable_amt(String payable_amt) {
        this.payable_amt = payable_amt;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public String[] getNotes() {
        return notes;
    }

    public void setNotes(String[] notes) {
        this.notes = notes;
    }

    public String getMp_request_type() {
        return mp_request_type;
    }

    public void setMp_request_type(String mp_request_type) {
        this.mp_request_type = mp_request_type;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getPgStatus() {
        return pgStatus;
    }

    public void setPgStatus(String pgStatus) {
        this.pgStatus = pgStatus;
    }

    /**
     * Version string as stored, with no parsing or comparison done here.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getError() {
        return Error;
    }

    /**
     * The parameter differs from the field only by case, so the assignment needs no this
     * qualifier.
     */
    public void setError(String error) {
        Error = error;
    }
}
