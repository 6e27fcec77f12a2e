/*
 * Plays the default alarm ringtone in a loop and runs a repeating vibration until stopped, using
 * the activity it was built with. start can be called more than once, because the player and the
 * vibrator are each set up only while their field is null. A second call leaves a running
 * vibration alone instead of restarting its pattern. stop releases both and clears the fields, so
 * the next start builds them again.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

/**
 * Alarm sound & vibrator.
 */
public class AlarmSounder {
    /**
     * Null whenever no sound is set up, and non-null only after a successful prepare.
     */
    private MediaPlayer alarmPlayer;
    private Vibrator vibrator;
    private Activity activity;

    public AlarmSounder(Activity activity) {
        this.activity = activity;
    }

    public void start() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        if (alarmPlayer == null) {
            alarmPlayer = new MediaPlayer();
            alarmPlayer.setLooping(true);
            Uri alarmNotif = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            try {
                alarmPlayer.setDataSource(activity, alarmNotif);
                // The stream type is set before prepare so the sound plays on the alarm volume
                // stream.
                alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                alarmPlayer.prepare();
            } catch (Exception e) {
                // An unprepared player is not kept, so the next start tries afresh.
                alarmPlayer.release();
                alarmPlayer = null;
                throw e;
            }
        }
        if (!alarmPlayer.isPlaying()) alarmPlayer.start();

        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

            // Start immediately, alternate vibrate/pause (300 300 300 300 600), pause 2s, then repeat from index 1.
            vibrator.vibrate(new long[]{0, 300, 300, 300, 300, 600, 2000,}, 1);
        }
    }

    public void stop() {
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
