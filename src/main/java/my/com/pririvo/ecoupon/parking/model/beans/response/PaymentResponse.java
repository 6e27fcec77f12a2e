package my.com.pririvo.ecoupon.parking.model.beans.response;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The server's answer to a gateway payment: its code ("0" when recorded) and the amount and date
 * of the payment.
 */
public class PaymentResponse {
    private String responseCode;
    private BigDecimal paymentAmt;
    private Date paymentDate;

    /**
     * A string: compare it with "0" by equals, not as a number.
     */
    public String getResponseCode() {
        return responseCode;
    }

    public BigDecimal getPaymentAmt() {
        return paymentAmt;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }
}
