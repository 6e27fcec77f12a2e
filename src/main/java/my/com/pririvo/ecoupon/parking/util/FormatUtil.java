/*
 * Converts between BigDecimal amounts and strings with two decimal places.
 */
package my.com.pririvo.ecoupon.parking.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import my.com.pririvo.util.ValidationUtil;

public class FormatUtil {
    public static String format2Decimal(BigDecimal value) {
        // Null formats as "0.00", and #0.00 keeps at least one integer digit, so 0.5 becomes
        // "0.50".
        if (value == null) return "0.00";

        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(value);
    }

    public static BigDecimal toBigDecimal(String value) {
        if (ValidationUtil.isNullOrEmpty(value)) return BigDecimal.ZERO;

        return BigDecimal.valueOf(Double.parseDouble(value));
    }
}
