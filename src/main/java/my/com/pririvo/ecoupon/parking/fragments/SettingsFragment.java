/*
 * Shows the notification, sound, vibration and GPS switches, filled from PreferenceUtil when the
 * activity is created and again on each pull-to-refresh. Settings carries the values between the
 * two sides: getSettingsFromPreferences and getSettingsFromUI build one, and updateSettingsUI and
 * saveSettings apply it. Turning notifications off clears and disables the sound and vibration
 * switches. Nothing is written back while the screen is open. The switches are saved to
 * preferences only in onDetach when isFinishing() is true, and that save also starts or stops
 * WatchService to match the notification choice.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.service.WatchService;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;

public class SettingsFragment extends BaseFragment {
    public static final int MIN_PRE_NOTIFICATION_TIME = 5;
    public static final String FRAGMENT_NAME="SettingsFragment";

    private LinearLayout frag_setting_lin_layout;
    private SwitchCompat swt_notification,swt_sound,swt_vib,swt_gps;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds the fragment with its layout resource id stored in the arguments under "layout_id".
     */
    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        Fragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated (final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity, not on a fragment view, so these ids must already
        // be in the activity's hierarchy when onActivityCreated runs.
        frag_setting_lin_layout = activity.findViewById(R.id.frag_setting_lin_layout);
        activity.applyContentPadding(frag_setting_lin_layout);

        swt_notification = activity.findViewById(R.id.swt_notification);
        swt_sound = activity.findViewById(R.id.swt_sound);
        swt_vib = activity.findViewById(R.id.swt_vib);
        swt_gps = activity.findViewById(R.id.swt_gps);
        swipeRefreshLayout = activity.findViewById(R.id.swipe_refresher);

        // Unchecking notifications turns sound and vibration off as well as disabling them, so a
        // later save records both as false. Checking it again only re-enables them and leaves them
        // unchecked.
        swt_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button,
                                         boolean isChecked) {
                if (!isChecked) {
                    swt_sound.setChecked(false);
                    swt_vib.setChecked(false);
                }

                swt_sound.setEnabled(isChecked);
                swt_vib.setEnabled(isChecked);
            }
        });

        // Runs after the listener is attached, so if loading changes the notification switch, the
        // listener reacts to that change too.
        updateSettingsUI();

        // All about pull to referesh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from preferences, which discards any switch changes not yet saved, since
                // saving happens only on detach.
                updateSettingsUI();
                // The reload above finishes synchronously, so the spinner is stopped at once;
                // without this it would keep spinning.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void saveSettings() {
        Settings settings = getSettingsFromUI();

        saveSettings(settings);
    }

    /**
     * Writes all five values, including the pre-notify minutes copied unchanged from preferences.
     * It then calls WatchService.startServiceIfShould when notifications are on, or stops the
     * service when they are off.
     */
    private void saveSettings(Settings settings) {
        PreferenceUtil.setDoVibrate(activity, settings.isDoVibrate());
        PreferenceUtil.setShowNotification(activity, settings.isShowNotification());
        PreferenceUtil.setPlaySound(activity, settings.isPlaySound());
        PreferenceUtil.setEnableGps(activity, settings.isEnableGps());
        PreferenceUtil.setPreNotifyMinutes(activity, settings.getPreNotifyMinutes());

        if(settings.isShowNotification()){
            WatchService.startServiceIfShould(activity);
        } else {
            WatchService.stop();
        }
    }

    private void updateSettingsUI() {
        Settings settings = getSettingsFromPreferences();

        updateSettingsUI(settings);
    }

    /**
     * The notification switch is set first so its listener runs before sound and vibration are
     * applied; stored sound or vibration still show even while the switches are disabled. The
     * listener only runs on a change, so the switches are enabled here as well.
     */
    private void updateSettingsUI(Settings settings) {
        swt_notification.setChecked(settings.isShowNotification());
        swt_sound.setEnabled(settings.isShowNotification());
        swt_vib.setEnabled(settings.isShowNotification());
        swt_sound.setChecked(settings.isPlaySound());
        swt_vib.setChecked(settings.isDoVibrate());
        swt_gps.setChecked(settings.isEnableGps());
    }

    /**
     * Reads each of the five values straight from PreferenceUtil; nothing reaches the switches
     * until updateSettingsUI applies the result.
     */
    private Settings getSettingsFromPreferences() {
        Settings settings = new Settings();

        settings.setDoVibrate(PreferenceUtil.getDoVibrate(activity));
        settings.setPlaySound(PreferenceUtil.getPlaySound(activity));
        settings.setEnableGps(PreferenceUtil.getEnableGps(activity));
        settings.setPreNotifyMinutes(PreferenceUtil.getPreNotifyMinutes(activity));
        settings.setShowNotification(PreferenceUtil.getShowNotification(activity));

        return settings;
    }

    /**
     * The four switches, and the stored pre-notify minutes, which this screen has no field for.
     */
    private Settings getSettingsFromUI() {
        Settings settings = new Settings();
        settings.setPreNotifyMinutes(PreferenceUtil.getPreNotifyMinutes(activity));

        settings.setDoVibrate(swt_vib.isChecked());
        settings.setPlaySound(swt_sound.isChecked());
        settings.setEnableGps(swt_gps.isChecked());

        settings.setShowNotification(swt_notification.isChecked());

        return settings;
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.settings);
    }

    @Override
    public void onDetach() {
        // The switches are saved only when isFinishing() is true; on any other detach the
        // on-screen changes are dropped and the stored values stay as they were.
        if (isFinishing()) {
            saveSettings();
        }

        super.onDetach();
    }

    /**
     * Stores the detail settings
     */
    public static class Settings {
        private boolean doVibrate;
        private boolean enableGps;
        private boolean playSound;
        /**
         * Not edited on this screen; it is read from preferences and written back as is.
         */
        private int preNotifyMinutes;
        private boolean showNotification;

        public boolean isShowNotification() {
            return showNotification;
        }

        public void setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
        }

        public boolean isPlaySound() {
            return playSound;
        }

        public boolean isEnableGps() {
            return enableGps;
        }

        public void setPlaySound(boolean playSound) {
            this.playSound = playSound;
        }

        public void setEnableGps(boolean enableGps) {
            this.enableGps = enableGps;
        }

        public boolean isDoVibrate() {
            return doVibrate;
        }

        public void setDoVibrate(boolean doVibrate) {
            this.doVibrate = doVibrate;
        }

        public int getPreNotifyMinutes() {
            return preNotifyMinutes;
        }

        public void setPreNotifyMinutes(int preNotifyMinutes) {
            this.preNotifyMinutes = preNotifyMinutes;
        }
    }
}
