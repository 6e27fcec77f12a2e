/*
 * Posts a fixed test notification with ID 2 whenever its broadcast arrives, ignoring the intent's
 * contents. The notification is built through UIUtil as not silent, with sound and vibration
 * requested regardless of the user's preferences.
 */
package my.com.pririvo.ecoupon.parking.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.util.UIUtil;

public class AlarmReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation")
        Notification notification = new Notification(R.drawable.ic_remove_red_eye_white_18dp,
                "Test Alarm", System.currentTimeMillis());
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        // ID 2 keeps the test notification apart from ID 1, which AlarmReceiver and WatchService
        // use, so each new test replaces only the previous test.
        notificationManager.notify(2, getNotification(context, "This is a Test Alarm", false, true, true));
    }

    private Notification getNotification(Context context, String contentText, boolean silent, boolean playSound, boolean doVibrate) {
        // Fixed title and eye icon. The flags are forwarded to UIUtil exactly as onReceive passes
        // them.
        return UIUtil.getNotification(context, "Test", contentText, R.drawable.ic_remove_red_eye_white_18dp, silent, playSound, doVibrate, "");
    }
}
