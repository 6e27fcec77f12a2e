/*
 * Receives Firebase data messages about parking, shows them as notifications, and restarts token
 * registration whenever the token changes. A persisted string of "parkingId:endTime|" entries
 * records which parking IDs have already alerted. A new ID gets a notification with lights and, if
 * enabled, sound and vibration; it is then appended to the list, and entries whose end time is not
 * after the message's serverDate are pruned. A known ID gets a silent notification. Each
 * notification first cancels the app's earlier ones and then posts under ID 0.
 */
package my.com.pririvo.ecoupon.parking.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.util.ValidationUtil;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    private Set<String> notifiedParkingIdSet = new HashSet<String>();

    @Override
    public void onNewToken(String token) {
        // A new token is sent to the server and topics are resubscribed by starting
        // RegistrationIntentService.
        super.onNewToken(token);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any missing key yields null for its variable.
        Map<String, String> data = message.getData();
        String msg = data.get("message");
        String title = data.get("title");
        String parkingId = data.get("parkingId");
        String endTime = data.get("endTime");
        String serverDate = data.get("serverDate");

        boolean showNotification = PreferenceUtil.getShowNotification(this);
        boolean playSound = PreferenceUtil.getPlaySound(this);
        boolean doVibrate = PreferenceUtil.getDoVibrate(this);

        if (showNotification){
            String notificationList = PreferenceUtil.getNotificationList(this);
            // A missing stored list counts as empty, so the check and the append below still work.
            if (notificationList == null) {
                notificationList = "";
            }

            // Whole "id:" entries are matched, so an ID contained in another stored ID is still new.
            if (!("|" + notificationList).contains("|" + parkingId + ":")) {
                sendNotification(title, msg, false, playSound, doVibrate);
                // Appending keeps the "id:endTime|" form; for example, ID 7 ending at 1700 adds
                // "7:1700|".
                notificationList += parkingId + ":" + endTime + "|";
                PreferenceUtil.setNotificationList(this, notificationList);
                // Pruning runs only after a new entry is stored, with this message's serverDate as
                // the cutoff. With serverDate 1500, "7:1700" stays and "3:1200" is dropped. An
                // entry whose end time is already at or before serverDate is dropped at once, so
                // that ID counts as new again on its next message.
                removeExpiredNotificationList(Long.parseLong(serverDate), notificationList);
            } else {
                // A repeat for a known ID still replaces the shown notification with the new text,
                // but makes no lights, sound or vibration.
                sendNotification(title, msg, true, false, false);
            }
        }
    }

    /**
     * Create and show a notification containing the received message.
     *
     * @param message message received.
     */
    private void sendNotification(String title, String message, boolean silent, boolean playSound, boolean doVibrate) {
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_remove_red_eye_white_18dp)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .build();

        // Only the non-silent path sets lights, sound, vibration and the timestamp on the built
        // notification. The LED blinks on for 1000 ms and off for 4000 ms.
        if (!silent){
            notification.flags|=Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xFFA611FF;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 4000;
            if(playSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if(doVibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.when = System.currentTimeMillis();
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Earlier notifications are cancelled before posting, and ID 0 is reused for every
        // message.
        notificationManager.cancelAll();
        notificationManager.notify(0 /* ID of notification */, notification);
    }

    /**
     * Rebuilds the list, keeping entries whose end time is after serverDate and dropping entries
     * that have no ":" part. The result is written even when it is empty. Returns without writing
     * when ValidationUtil rejects the input. A non-numeric end time throws inside the try, which
     * only logs, so the list stays as it was stored before the call.
     */
    private void removeExpiredNotificationList(Long serverDate, String notificationList){
        String outList;
        String []ids ;
        String []idAndTime ;
        Long timestamp;

        try{
            if (!ValidationUtil.nonNullAndNotEmpty(notificationList)) return;
            ids = notificationList.split("\\|");
            outList = "";

            for (int i=0;i<ids.length;i++){
                idAndTime = ids[i].split("\\:");
                if (idAndTime.length > 1){
                    timestamp = Long.parseLong(idAndTime[1]);

                    if(serverDate < timestamp){
                        outList += ids[i]+"|";
                    }
                }
            }
            PreferenceUtil.setNotificationList(this,outList);
        }catch(Exception e){
            Log.e(TAG,getString(R.string.fail_remove_expire_noti));
        }
    }
}
