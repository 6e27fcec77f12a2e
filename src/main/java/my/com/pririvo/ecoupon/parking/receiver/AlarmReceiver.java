/*
 * Turns a received alarm intent into a high-importance notification shaped by the user's sound,
 * vibration and notification preferences. On Android O and later it first builds and registers the
 * notification channel so that the channel's sound and vibration match the current preferences. It
 * then posts notification ID 1 through UIUtil on that same channel. The text comes from the
 * "stringBuilder" extra, and "silent" defaults to false when the extra is absent.
 */
package my.com.pririvo.ecoupon.parking.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * The channel created below and the notification posted on it both use this ID, so the
     * channel's sound and vibration apply only while the two values match.
     */
    public final static String channelID = "channelID";
    public final static String channelName = "Channel Name";
    private NotificationManager mManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the extra is absent; it is passed to UIUtil unchanged.
        String contentText = intent.getStringExtra("stringBuilder");
        boolean silent = intent.getBooleanExtra("silent", false);
        boolean playSound = PreferenceUtil.getPlaySound(context);
        boolean doVibrate = PreferenceUtil.getDoVibrate(context);
        boolean showNotification = PreferenceUtil.getShowNotification(context);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Resource URI for the raw alarm sound, built from this package's name and the
            // resource ID.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);

            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound
                    (
                            soundUri,
                            new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build()
                    );

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // Three pulses, as AlarmSounder vibrates.
            mChannel.setVibrationPattern(new long[]{0, 300, 300, 300, 300, 600, 2000});
            if (doVibrate){
                mChannel.enableVibration(true);
            }else {
                mChannel.enableVibration(false);
            }
            // Clearing the sound must happen before createNotificationChannel, because the channel
            // is registered with whatever settings it holds at that call.
            if (!playSound){
                mChannel.setSound(null,null);
            }
            notificationManager.createNotificationChannel(mChannel);
        }
        // With notifications turned off, the channel is still created on Android O and later, but
        // nothing is posted.
        if (showNotification) {
            // Posting with ID 1 replaces whatever notification this app currently shows under ID
            // 1, including WatchService's primary notification, which uses the same ID.
            notificationManager.notify(1, getNotification(context, contentText, silent, playSound, doVibrate, channelID));
        }
    }

    /**
     * Fixed title and logo icon. The channel ID is forwarded so the notification lands on the
     * channel registered in onReceive.
     */
    private Notification getNotification(Context context, String contentText, boolean silent, boolean playSound, boolean doVibrate, String channel) {
        return UIUtil.getNotification(context, "MBJB Spot Monitor", contentText, R.drawable.logombjb, silent, playSound, doVibrate, channel);
    }

}
