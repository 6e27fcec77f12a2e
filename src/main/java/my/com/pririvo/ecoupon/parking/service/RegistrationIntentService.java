/*
 * Runs on IntentService's worker thread to fetch the Firebase token, report it to the server for
 * the stored customer, and subscribe to each topic in TOPICS. SENT_TOKEN_TO_SERVER is set to true
 * when these steps return without throwing, and to false otherwise. Either way a local
 * REGISTRATION_COMPLETE broadcast follows, so listeners learn of completion even after a failure.
 * The customer's stored token changes only later, inside the server response handler.
 */
package my.com.pririvo.ecoupon.parking.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.http.client.ModuleResponseHandler;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "YOUR_GCM_SENDER_ID";
    /**
     * Each entry is subscribed in subscribeTopics on every registration.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = FirebaseInstanceId.getInstance().getToken("", "FCM");
            Log.i(TAG, "GCM Registration Token received");
            sendRegistrationToServer(MainActivity.getInstance(), token);
            subscribeTopics(token);

            // Reached only if fetching, sending and subscribing all returned without an exception.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Nothing is sent when no customer is stored. Otherwise the new token goes out together with
     * the customer's previously stored token. Only a response of exactly "0" saves the new token
     * on the customer; any other response or an exception leaves the old token stored, so the next
     * registration sends that old token again.
     */
    private void sendRegistrationToServer(final Context context, final String token) {
        final Customer customer = DBHelper.getCustomer(context, false);
        String oldToken = (customer == null) ? null : customer.getToken();
        if(customer != null) {
            CommHelper.customerModule.registerGCMToken(new ModuleResponseHandler<String>() {
                @Override
                public void handle(String response, Exception ex) {
                    if("0".equals(response)) {
                        customer.setToken(token);
                        DBHelper.storeCustomer(context, customer);
                    }
                }
            }, token, oldToken);
        }
    }

    /**
     * Subscribe to the topics defined by the TOPICS constant.
     *
     * @param token registration token
     */
    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }
}
