/*
 * Base for the fragments hosted in MainActivity. A subclass's create method stores a layout
 * resource id under ARG_LAYOUT_ID; onCreate reads it and onCreateView inflates it.
 * onActivityCreated then caches the host as activity, applies the subclass's getTitle and
 * getFabIcon, and fixes the screen orientation. Subclasses must call super there before they use
 * activity or floatingActionButton. The other helpers dismiss progress dialogs without throwing,
 * restart the activity or the whole process, and pass subtitle and app bar calls on to the host.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.util.AnimationUtil;

public abstract class BaseFragment extends Fragment {
    public static final String ARG_LAYOUT_ID     = "layout_id";
    public ProgressDialog _progressDialog = null;
    public String _progressMsg = "";
    protected   MainActivity           activity;
    protected   FloatingActionButton   floatingActionButton;
    private     int     layoutId;
    /**
     * Set true in onActivityCreated and false in onSaveInstanceState; isFinishing returns it.
     */
    private     boolean finishing;


    /**
     * Returns the string while the fragment is attached; otherwise it restarts the activity and
     * returns an empty string.
     */
    public String getResourceString(int resourceId) {
        String resourceString = "";
        if(isAdded()) {
            resourceString = getActivity().getResources().getString(resourceId);
        }
        else {
            restartActivity();
        }
        return resourceString;
    }



    /**
     * null leaves the button untouched, -1 rolls it out, and any other value rolls it in with that
     * icon.
     */
    public abstract Integer getFabIcon();
    /**
     * null leaves the activity title unchanged.
     */
    public abstract String getTitle();

    /**
     * Finishes the host and relaunches it with its own intent; if either step throws, it falls
     * back to restartApp.
     */
    public void restartActivity() {
        try {
            Intent intent = activity.getIntent();
            activity.finish();
            startActivity(intent);
        }
        catch (Exception e) {
            restartApp();
        }
    }

    /**
     * Sets an alarm to launch MainActivity about 100 ms ahead, then ends the process with
     * System.exit so the alarm brings the app back. FLAG_CANCEL_CURRENT replaces any pending
     * intent left under the same request code.
     */
    public void restartApp() {

        Intent restartIntent = new Intent(activity, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 123456, restartIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present and carry ARG_LAYOUT_ID, as the create methods set; with
        // no arguments, getArguments() returns null and this line throws.
        layoutId = getArguments().getInt(ARG_LAYOUT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        finishing = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        finishing = true;
        // The cast requires the host activity to be a MainActivity.
        activity = (MainActivity) getActivity();

        String myTitle = getTitle();
        if (myTitle != null) {
            activity.setTitle(myTitle);
        }

        floatingActionButton = activity.findViewById(R.id.fab);
        floatingActionButton.requestLayout();
        Integer myFabIcon = getFabIcon();
        if (myFabIcon != null) {
            if (myFabIcon == -1) {
                AnimationUtil.fabRollOut(floatingActionButton, null);
            }
            else {
                AnimationUtil.fabRollIn(floatingActionButton, myFabIcon);
            }
        }
        // Every fragment that reaches this line fixes the orientation to
        // SCREEN_ORIENTATION_NOSENSOR.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    /**
     * Dismisses the _progressDialog declared in this class; any exception from dismiss is printed
     * and swallowed.
     */
    public void dismissProgressDialog() {
        try {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Variant for a dialog held elsewhere; null is ignored and exceptions are swallowed.
     */
    public void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog == null) {
            return;
        }

        try {
            progressDialog.dismiss();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isFinishing() {
        return finishing;
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    /**
     * True only while the fragment is added, not detached and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }


    public void resetAppBarLayout() {
        activity.resetAppBarLayout();
    }

    public void setSubtitle(String subtitle) {
        activity.setSubtitle(subtitle);
    }

    /**
     * Copies the current _progressMsg into _progressDialog when run, so _progressDialog must be
     * non-null by then.
     */
    public Runnable changeProgressMsg = new Runnable() {
        @Override
        public void run() {
            _progressDialog.setMessage(_progressMsg);
        }
    };
}
