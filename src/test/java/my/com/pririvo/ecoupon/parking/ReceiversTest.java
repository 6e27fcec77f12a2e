/*
 * Sends each receiver the broadcast that the host would deliver, then idles the main looper so the
 * receiver runs before the checks. The expiry tests read the notification channel and the
 * notification with id 1 from NotificationManager. The test alarm posts id 2, and Alarm is checked
 * through the shadow alarm manager. The SMS tests build a 3GPP SMS-DELIVER PDU by hand and check
 * which activity, if any, the app starts.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.receiver.AlarmReceiver;
import my.com.pririvo.ecoupon.parking.receiver.AlarmReceiver2;
import my.com.pririvo.ecoupon.parking.util.Alarm;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The receivers the host calls by itself: the expiry alarm's notification under the user's
 * settings, the test alarms, and the SMS from the service number. Each gets its broadcast as the
 * host delivers it.
 */
public class ReceiversTest extends AppTestBase {

    /**
     * The text sent as the alarm's "stringBuilder" extra and expected as the notification's text.
     */
    private static final String WARNING = "Parking JHB1234 expires within 5 minutes.";

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The expiry alarm's broadcast, as MainActivity.startAlarm sets it. */
    private static void expiryAlarm() {
        Intent intent = new Intent(app(), AlarmReceiver.class);
        intent.putExtra("stringBuilder", WARNING);
        // Not silent, so only the user's settings decide sound and vibration.
        intent.putExtra("silent", false);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiryAlarmSoundsTheAlarmToneAndVibratesWhenSet() {
        PreferenceUtil.setShowNotification(app(), true);
        PreferenceUtil.setPlaySound(app(), true);
        PreferenceUtil.setDoVibrate(app(), true);
        expiryAlarm();

        NotificationChannel channel = notifications().getNotificationChannel(AlarmReceiver.channelID);
        // The channel's sound is the app's raw alarm resource and not the default tone.
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.alarm), channel.getSound());
        assertTrue(channel.shouldVibrate());
        // In a vibration pattern the first entry is a delay and the second is the first vibration,
        // so a positive value there means the phone vibrates.
        assertTrue(channel.getVibrationPattern()[1] > 0);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals(WARNING, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AlarmReceiver.channelID, notification.getChannelId());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
    }

    /** Sound and vibration off leave the channel and the notification quiet; notifications off show none. */
    @Test
    public void expiryAlarmFollowsSoundVibrationAndNotificationsOff() {
        // Sound and vibration keep their default of off; only notifications are turned on.
        PreferenceUtil.setShowNotification(app(), true);
        expiryAlarm();
        NotificationChannel channel = notifications().getNotificationChannel(AlarmReceiver.channelID);
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        assertEquals(0, shadowOf(notifications()).getNotification(1).defaults);

        // Cancelling first makes the empty count below mean that the second alarm posted nothing
        // at all.
        notifications().cancelAll();
        PreferenceUtil.setShowNotification(app(), false);
        expiryAlarm();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void testAlarmNotifiesWithSoundAndVibrationWhateverTheSettings() {
        app().sendBroadcast(new Intent(app(), AlarmReceiver2.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications()).getNotification(2);
        assertEquals("This is a Test Alarm", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
    }

    /** Alarm repeats every ten minutes, showing its toast under a wake lock, until cancelled. */
    @Test
    public void repeatingAlarmToastsUntilCancelled() {
        Alarm alarm = new Alarm();
        alarm.SetAlarm(app());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        // A ten-minute interval is 600000 ms.
        assertEquals(10 * 60 * 1000, scheduled.getIntervalMs());

        alarms.fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarm!", ShadowToast.getTextOfLatestToast());
        // The wake lock is released once the toast has shown.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        alarm.CancelAlarm(app());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** An SMS-DELIVER PDU from the sender with the body in the GSM 7-bit alphabet (plain ASCII letters and digits). */
    private static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The sender's length is counted in digits, not bytes.
        pdu.write(sender.length());
        pdu.write(0x81); // a number of unknown type
        // Each byte holds two digits with the later digit in the high nibble, and an odd last
        // digit gets 0xF on top: "60001" gives 0x06, 0x00, 0xF1.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7); // sent 2024-01-01 12:34
        // The user-data length counts septets, one for each character, so the body must stay
        // within 7-bit characters.
        pdu.write(body.length());
        // Packs each 7-bit character right after the previous one, low bits first, and writes out
        // every full byte: "AB" gives 0x41 and then the leftover 0x21.
        int bits = 0;
        int buffer = 0;
        for (char c : body.toCharArray()) {
            buffer |= c << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Writes the last partial byte, whose unused high bits are zero.
        if (bits > 0) {
            pdu.write(buffer);
        }
        return pdu.toByteArray();
    }

    private static void sms(String sender, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDUs and their "3gpp" format are the extras that the host's SMS_RECEIVED broadcast
        // carries, and the broadcast is sent ordered as the host sends it.
        intent.putExtra("pdus", new Object[] {smsPdu(sender, body)});
        intent.putExtra("format", "3gpp");
        app().sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service number's SMS opens MainActivity with the number it carries; another sender's opens nothing. */
    @Test
    public void smsFromTheServiceNumberOpensTheApp() {
        // A number in the body from another sender starts nothing.
        sms("60001", "Code 777 from someone else");
        assertNull(shadowOf(app()).getNextStartedActivity());

        sms(app().getString(R.string.service_sms_number), "Your parking code 1234 ends soon");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The number from the body arrives as the int extra SMS_MILLIS.
        assertEquals(1234, started.getIntExtra("SMS_MILLIS", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A service SMS without a number, or with one past an int, opens the app without one. */
    @Test
    public void smsWithoutAUsableNumberOpensTheAppWithNone() {
        sms(app().getString(R.string.service_sms_number), "Your parking ends soon");
        // 99999999999 is larger than an int can hold (2147483647).
        sms(app().getString(R.string.service_sms_number), "Code 99999999999");
        // Each SMS starts its own activity, and both carry 0 instead of the default -1, so the app
        // puts 0 there itself.
        assertEquals(0, shadowOf(app()).getNextStartedActivity().getIntExtra("SMS_MILLIS", -1));
        assertEquals(0, shadowOf(app()).getNextStartedActivity().getIntExtra("SMS_MILLIS", -1));
    }
}
