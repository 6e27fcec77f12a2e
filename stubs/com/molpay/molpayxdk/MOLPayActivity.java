// Stand-in for the MOLPay payment gateway's com.molpay.molpayxdk.MOLPayActivity (a billing
// service that takes real money, not reachable here): it answers every payment unpaid, unless a
// test has called payNext() first.
package com.molpay.molpayxdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Started for a result with the "paymentDetails" extra (a HashMap of the mp_* request fields). It
 * finishes at once with RESULT_OK and a "transactionResult" extra: JSON with the request's amount,
 * order id, channel and currency, a new transaction id, the time in epoch seconds, and
 * status_code "11" (failed: no payment was taken), or "00" (paid) for the one payment after a
 * test's payNext().
 */
public class MOLPayActivity extends Activity {
    private static final String PAYMENT_DETAILS = "paymentDetails";
    private static final String TRANSACTION_RESULT = "transactionResult";

    private static final AtomicLong lastTransactionId = new AtomicLong(System.currentTimeMillis() / 1000);
    private static boolean payNext = false;

    /**
     * For tests only: the next payment is answered paid; the ones after it are unpaid again.
     */
    public static synchronized void payNext() {
        payNext = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        Map<String, Object> details = (Map<String, Object>) getIntent().getSerializableExtra(PAYMENT_DETAILS);
        boolean paid = takePaid();

        Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("status_code", paid ? "00" : "11");
        result.put("amount", text(details.get("mp_amount")));
        result.put("order_id", text(details.get("mp_order_ID")));
        result.put("txn_ID", String.valueOf(lastTransactionId.incrementAndGet()));
        result.put("channel", text(details.get("mp_channel")));
        result.put("cur", text(details.get("mp_currency")));
        result.put("paydate", String.valueOf(System.currentTimeMillis() / 1000));
        result.put("err_desc", paid ? "" : "Payment not made");

        Intent data = new Intent();
        data.putExtra(TRANSACTION_RESULT, new Gson().toJson(result));
        setResult(RESULT_OK, data);
        finish();
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
