/*
 * Base for the app's dialogs. It removes the title bar from the dialog window and keeps the host
 * activity, so that text can still be returned, or the app restarted, after the fragment is
 * detached.
 */
package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;

public class BaseDialogFragment extends DialogFragment {
    /**
     * The activity this was last attached to, kept for a restart once it is detached.
     */
    private Activity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (Activity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return (dialog);
    }

    /**
     * While attached, the text comes from the activity's resources. Otherwise the host activity is
     * restarted and "" is returned, so callers always get a non-null string.
     */
    public String getResourceString(int resId) {

        if (isAdded())
            return getActivity().getResources().getString(resId);

        else {
            restartActivity();
            return "";
        }
    }

    /**
     * Relaunches the host with its own intent after finishing it; if that throws, restartApp is
     * used. Requires onAttach to have run at least once.
     */
    public void restartActivity() {
        try {
            Intent intent = host.getIntent();
            host.finish();
            host.startActivity(intent);
        } catch (Exception e) {
            restartApp();
        }
    }

    /**
     * Schedules MainActivity through AlarmManager about 100 ms later, then ends the process with
     * System.exit. FLAG_CANCEL_CURRENT replaces any pending intent already registered under the
     * same request code.
     */
    public void restartApp() {

        Intent mStartActivity = new Intent(host, MainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(host, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);

    }

}
