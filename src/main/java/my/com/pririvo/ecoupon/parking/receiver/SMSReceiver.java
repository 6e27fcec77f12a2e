/*
 * Handles incoming SMS broadcasts and accepts a batch only when every part comes from the service
 * number in resources. For an accepted batch it stops the ordered broadcast, takes the first run
 * of digits from each body as a number, and launches MainActivity with that number under
 * Constants.SMS_MILLIS. getMessagesFromIntent returns null on the first part from another sender,
 * and onReceive then neither aborts the broadcast nor starts anything.
 */
package my.com.pririvo.ecoupon.parking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.constants.Constants;

public class SMSReceiver extends BroadcastReceiver {
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Reassigned at every onReceive; holds only the broadcast currently being handled.
     */
    private Intent mIntent;
    /**
     * Read by getMessagesFromIntent, so onReceive must set it before calling that method.
     */
    private String phoneNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        mIntent = intent;
        String action = mIntent.getAction();
        phoneNumber = context.getString(R.string.service_sms_number);

        // Broadcasts with any other action are ignored.
        if(action.equals(ACTION_SMS_RECEIVED)) {

            List<String> messages = getMessagesFromIntent(mIntent);
            // Stays 0 when no accepted body contains digits.
            int smsMillis = 0;
            if(messages != null) {
                abortBroadcast();//prevents others from being able to read this message
                // Each body that has digits overwrites smsMillis, so the last such body wins; for
                // example, bodies "wait 30" and "code 1500" give 1500.
                for(String message:messages) {
                    // Only the first digit run in a body is used: "12 min 45" yields 12.
                    Pattern p = Pattern.compile("(\\d+)");
                    Matcher m = p.matcher(message);
                    // A body with no digits, or with digits beyond int range, leaves the number as it was.
                    if (m.find()) {
                        try {
                            smsMillis = Integer.valueOf(m.group(1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra(Constants.SMS_MILLIS, smsMillis);
            // Only a message from the service number opens the app.
            if(messages != null) {
                context.startActivity(mainIntent);
            }
        }
    }

    /**
     * Casts each entry of the "pdus" extra to a byte array, decodes it with
     * SmsMessage.createFromPdu and collects the display bodies in order. A single part from
     * another address rejects the whole batch with null. An empty pdus array yields an empty list,
     * which onReceive still accepts, launching MainActivity with 0.
     */
    public List<String> getMessagesFromIntent(Intent intent) {
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pdus = new byte[messages.length][];

        for(int i = 0, len = pdus.length; i < len; i++) {
            pdus[i] = (byte[]) messages[i];
        }

        byte[][] pduObjs = new byte[pdus.length][];

        for (int i = 0, length = pduObjs.length; i < length; i++) {
            pduObjs[i] = pdus[i];
        }

        byte[] pdu = null;
        int pduCount = pduObjs.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        List<String> bodies = new ArrayList<String>();
        for (int i = 0; i < pduCount; i++) {
            pdu = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdu);
            if(!msgs[i].getOriginatingAddress().equals(phoneNumber)) {
                return null;
            }

            bodies.add(msgs[i].getDisplayMessageBody());
        }

        return bodies;
    }
}
