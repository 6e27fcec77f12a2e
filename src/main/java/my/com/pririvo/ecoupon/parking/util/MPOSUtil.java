/*
 * Hands a card payment to an external payment app by opening a URL, and reads that app's reply
 * from the URL it returns with. startActivity takes the base URL from a string resource. getUri
 * then appends the fixed merchant fields plus the customer's email, mobile, amount and transaction
 * ID as query parameters. The transaction ID travels as uuid, and MPOSResponse.getUuid turns it
 * back into a long, which lets a caller match the reply to the transaction it started.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.http.util.QueryBuilder;

public class MPOSUtil {
    /**
     * Sent as the url parameter, naming where the payment app returns.
     */
    private static final String RETURN_ACTIVITY_URL = "merchant.example/mpos-return";
    private static final String CURRENCY_CODE = "MYR";
    private static final String BANK_ASSIGNED_APP_ID = "ABCD";

    public static void startActivity(Context context, String email, String mobile, double amount, long transactionID) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(getUri(context.getString(R.string.hlbmpos_url), email, mobile, amount, transactionID));
        // Throws ActivityNotFoundException when no installed app handles the URL.
        context.startActivity(intent);
    }

    public static Uri getUri(String mposUrl, String email,String mobile, double totalPayment, long transactionId){
        Map<String,String> description = new HashMap<String, String>();

        QueryBuilder urlQuery = new QueryBuilder();
        urlQuery.add("url", RETURN_ACTIVITY_URL);
        urlQuery.add("id", BANK_ASSIGNED_APP_ID);
        urlQuery.add("currency", CURRENCY_CODE);
        // String.valueOf on a double prints Java's shortest form, so 12.5 is sent as "12.5" and
        // 10.0 as "10.0", not with two fixed decimals.
        urlQuery.add("amount", String.valueOf(totalPayment));
        urlQuery.add("dscp", getDescriptionString(description));
        urlQuery.add("cust_email", email);
        urlQuery.add("cust_mobile", mobile);
        urlQuery.add("mpos_auto_logout", "NO");
        urlQuery.add("isHTTPS", "NO");
        urlQuery.add("uuid", String.valueOf(transactionId));

        String completeUrl = "" + mposUrl + urlQuery.toString();
        // The full URL, including the customer's email and mobile, is logged at error level.
        Log.e("MPOS URL", completeUrl);
        return Uri.parse(completeUrl);
    }
    
    /**
     * Joins entries as key:value pairs separated by "|", so {a=1, b=2} gives "a:1|b:2", and
     * HashMap iteration order decides the order of the pairs.
     */
    public static String getDescriptionString(Map<String, String> keyValue) {
        StringBuilder descriptionString = new StringBuilder();

        for (Map.Entry<String, String> entry : keyValue.entrySet()) {
            if (descriptionString.length() > 0) {
                descriptionString.append("|");
            }
            descriptionString.append(entry.getKey());
            descriptionString.append(":");
            descriptionString.append(entry.getValue());
        }

        return descriptionString.toString();
    }

    /**
     * Holds the reply parameters read from the return URI; each field is null when its parameter
     * is absent, and the setters let a caller replace the values.
     */
    public static class MPOSResponse {
        private String status;
        private String statusMsg;
        private String approvalCode;
        private String transId;
        private String traceNo;
        private String cardNo;
        private String cardType;
        private String cardHolder;
        private String uuid;

        /**
         * getQueryParameter decodes each value, and only the first occurrence is used when a name
         * repeats.
         */
        public MPOSResponse(Uri uri) {
            status = uri.getQueryParameter("status");
            statusMsg = uri.getQueryParameter("status_msg");
            approvalCode = uri.getQueryParameter("approval_code");
            transId = uri.getQueryParameter("trans_id");
            traceNo = uri.getQueryParameter("trace_no");
            cardNo = uri.getQueryParameter("card_no");
            cardType = uri.getQueryParameter("card_type");
            cardHolder = uri.getQueryParameter("card_holder");
            uuid = uri.getQueryParameter("uuid");
        }

        public long getUuid() {
            // A missing uuid reads as 0, and non-numeric text throws NumberFormatException.
            return uuid == null ? 0l : Long.valueOf(uuid);
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTransId() {
            return transId;
        }

        public void setTransId(String transId) {
            this.transId = transId;
        }

        public String getTraceNo() {
            return traceNo;
        }

        public void setTraceNo(String traceNo) {
            this.traceNo = traceNo;
        }

        public String getStatusMsg() {
            return statusMsg;
        }

        public void setStatusMsg(String statusMsg) {
            this.statusMsg = statusMsg;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getCardHolder() {
            return cardHolder;
        }

        public void setCardHolder(String cardHolder) {
            this.cardHolder = cardHolder;
        }

        public String getApprovalCode() {
            return approvalCode;
        }

        public void setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
        }
    }
}
