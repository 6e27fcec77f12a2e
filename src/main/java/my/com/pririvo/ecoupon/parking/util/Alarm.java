/*
 * Schedules a wall-clock alarm that fires this receiver every ten minutes and shows a toast each
 * time it fires. SetAlarm and CancelAlarm both build a broadcast intent for this class with
 * request code 0, and that match is how the cancel finds the pending intent registered earlier.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

public class Alarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the toast is posted, and it is released
        // right after.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        Toast.makeText(context, "Alarm!", Toast.LENGTH_LONG).show();

        wakeLock.release();
    }

    public void SetAlarm(Context context)
    {
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,intent, 0);
        // The first trigger is now, then every 600000 ms, and RTC_WAKEUP wakes the device if it is
        // asleep.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                10 * 60 * 1000,
                pendingIntent); // Minute * Second * Millisec
    }

    public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
