/*
 * Holds the settings for a payment gateway as one flat set of properties. They are an on/off flag
 * with a message, merchant and app identification, a verification key, a username and password, an
 * order id, country, currency and channel, and four more boolean switches. Field names are upper
 * case with an MP_ prefix, and the accessors repeat them as they stand, for example
 * getMP_MERCHANT_ID and isMP_ENABLED. Code that reads or fills this object by property name sees
 * those exact names.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

public class PaymentGatewayBean {
    /**
     * The boolean fields are primitives, so a flag that is never set reads as false, while each
     * string field reads as null until set.
     */
    private boolean MP_ENABLED;
    private String MP_MERCHANT_ID;
    private String MP_APP_NAME;
    private String MP_VERIFICATION_KEY;
    private String MP_USERNAME;
    private String MP_PASSWORD;
    private String MP_ORDER_ID;
    private String MP_COUNTRY;
    private String MP_CURRENCY;
    private String MP_CHANNEL;
    private boolean MP_EDITING_ENABLED;
    private boolean MP_RECEIPT_ENABLED;
    private boolean MP_SECURE_MODE_ENABLED;
    private boolean MP_IS_ESCROW;
    /**
     * Sits beside MP_ENABLED by name, but nothing in this class ties its value to that flag.
     */
    private String MP_ENABLED_MSG;

    public String getMP_ENABLED_MSG() {
        return MP_ENABLED_MSG;
    }

    public void setMP_ENABLED_MSG(String MP_ENABLED_MSG) {
        this.MP_ENABLED_MSG = MP_ENABLED_MSG;
    }

    /**
     * Boolean accessors use the is prefix rather than get, so each flag is exposed as isMP_...
     * with a matching setMP_... setter.
     */
    public boolean isMP_ENABLED() {
        return MP_ENABLED;
    }

    public void setMP_ENABLED(boolean MP_ENABLED) {
        this.MP_ENABLED = MP_ENABLED;
    }

    public String getMP_MERCHANT_ID() {
        return MP_MERCHANT_ID;
    }

    public void setMP_MERCHANT_ID(String MP_MERCHANT_ID) {
        this.MP_MERCHANT_ID = MP_MERCHANT_ID;
    }

    public String getMP_APP_NAME() {
        return MP_APP_NAME;
    }

    public void setMP_APP_NAME(String MP_APP_NAME) {
        this.MP_APP_NAME = MP_APP_NAME;
    }

    public String getMP_VERIFICATION_KEY() {
        return MP_VERIFICATION_KEY;
    }

    public void setMP_VERIFICATION_KEY(String MP_VERIFICATION_KEY) {
        this.MP_VERIFICATION_KEY = MP_VERIFICATION_KEY;
    }

    public String getMP_USERNAME() {
        return MP_USERNAME;
    }

    public void setMP_USERNAME(String MP_USERNAME) {
        this.MP_USERNAME = MP_USERNAME;
    }

    public String getMP_PASSWORD() {
        return MP_PASSWORD;
    }

    public void setMP_PASSWORD(String MP_PASSWORD) {
        this.MP_PASSWORD = MP_PASSWORD;
    }

    public String getMP_ORDER_ID() {
        return MP_ORDER_ID;
    }

    public void setMP_ORDER_ID(String MP_ORDER_ID) {
        this.MP_ORDER_ID = MP_ORDER_ID;
    }

    public String getMP_COUNTRY() {
        return MP_COUNTRY;
    }

    public void setMP_COUNTRY(String MP_COUNTRY) {
        this.MP_COUNTRY = MP_COUNTRY;
    }

    public String getMP_CURRENCY() {
        return MP_CURRENCY;
    }

    public void setMP_CURRENCY(String MP_CURRENCY) {
        this.MP_CURRENCY = MP_CURRENCY;
    }

    public String getMP_CHANNEL() {
        return MP_CHANNEL;
    }

    public void setMP_CHANNEL(String MP_CHANNEL) {
        this.MP_CHANNEL = MP_CHANNEL;
    }

    public boolean isMP_EDITING_ENABLED() {
        return MP_EDITING_ENABLED;
    }

    public void setMP_EDITING_ENABLED(boolean MP_EDITING_ENABLED) {
        this.MP_EDITING_ENABLED = MP_EDITING_ENABLED;
    }

    public boolean isMP_RECEIPT_ENABLED() {
        return MP_RECEIPT_ENABLED;
    }

    public void setMP_RECEIPT_ENABLED(boolean MP_RECEIPT_ENABLED) {
        this.MP_RECEIPT_ENABLED = MP_RECEIPT_ENABLED;
    }

    public boolean isMP_SECURE_MODE_ENABLED() {
        return MP_SECURE_MODE_ENABLED;
    }

    public void setMP_SECURE_MODE_ENABLED(boolean MP_SECURE_MODE_ENABLED) {
        this.MP_SECURE_MODE_ENABLED = MP_SECURE_MODE_ENABLED;
    }

    /**
     * The field name already holds IS_, so the getter reads isMP_IS_ESCROW.
     */
    public boolean isMP_IS_ESCROW() {
        return MP_IS_ESCROW;
    }

    public void setMP_IS_ESCROW(boolean MP_IS_ESCROW) {
        this.MP_IS_ESCROW = MP_IS_ESCROW;
    }
}
