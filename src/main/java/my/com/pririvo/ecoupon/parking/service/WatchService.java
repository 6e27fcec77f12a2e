/*
 * Foreground service that polls the server every check interval for active parkings and keeps its
 * notification listing those close to ending. A Timer started in serviceStart runs a task that
 * requests the parking list. The response handler filters the merged parkings by time left and
 * records reported parking IDs in notifiedParkingIdSet. It then updates the notification through
 * BaseService.notify, audibly only when a new ID appears. The static instance lets other code stop
 * the service or check whether it is running.
 */
package my.com.pririvo.ecoupon.parking.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.base.ParkingBeanList;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.Millis;
import my.com.pririvo.ecoupon.parking.util.ParkingUtil;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.ValidationUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class WatchService extends BaseService {

    private Timer watchTimer;
    /**
     * Set in serviceStart and cleared in onDestroy; isRunning and stop depend on it.
     */
    private static WatchService instance;
    private Set<String> notifiedParkingIdSet;

    public static void stop() {
        // When the service isn't running, this does nothing.
        if(instance != null) {
            instance.stopSelf();
        }
    }

    public static boolean isRunning() {
        return (instance != null);
    }

    @Override
    public boolean handleIncoming(Message msg) {
        // Every code returns true, so all messages other than register and unregister are consumed
        // and ignored.
        switch(msg.what) {
            default:
                return true;
        }
    }

    private boolean addNotified(String parkingId) {
        // True only the first time an ID is seen since the set was last reset; this is what counts
        // a parking as new.
        return notifiedParkingIdSet.add(parkingId);
    }

    /**
     * Starts the watch when the user keeps notifications on (SettingsFragment, at boot) and a
     * customer is stored, unless it is already running.
     */
    public static void startServiceIfShould(Context context) {
        // The isRunning check matters because each start command reruns serviceStart, which would
        // schedule another timer.
        if (PreferenceUtil.getShowNotification(context) && !isRunning() && DBHelper.getCustomer(context, false) != null) {
            context.startService(new Intent(context, WatchService.class));
        }
    }

    @Override
    public void serviceStart() {
        // Assigned first, so isRunning turns true as soon as setup begins.
        instance = this;
        notifiedParkingIdSet = new HashSet<>();
        // SQLCipher's native libraries must be loaded before any of its databases are opened in
        // this process.
        SQLiteDatabase.loadLibs(this);

        CommHelper.init(this, true);

        long timerOffset = Millis.fromSeconds(5);

        long checkInterval = Millis.fromMinutes(1);

        // A daemon timer does not keep the process alive. schedule runs with fixed delay: the
        // first run comes after timerOffset, and each later run is timed from the previous run's
        // actual start.
        watchTimer = new Timer(true);
        watchTimer.schedule(getTimerTask(), timerOffset, checkInterval);
    }

    @Override
    public void onDestroy() {
        // After cancel, no further runs happen; the null timer is what pending response handlers
        // test before doing anything.
        watchTimer.cancel();
        watchTimer = null;
        notifiedParkingIdSet = null;
        instance = null;
        super.onDestroy();
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // The request asks for active parkings only, without history, newest start time
                // first.
                Boolean includeHistory = Boolean.FALSE;
                Boolean activeOnly = Boolean.TRUE;

                String orderBy = "starttime:DESC";
                CommHelper.parkingModule.getParkingList(new ModuleResponseHandler<ParkingBeanList>() {
                    @Override
                    public void handle(ParkingBeanList response, Exception ex) {
                        // An answer arriving after the service stopped is dropped.
                        if (watchTimer == null) {
                            return;
                        }
                        long timeLeftAlertMillis = Millis.fromMinutes(10);
                        StringBuilder stringBuilder = new StringBuilder();
                        int newNoticeCount = 0;
                        // A null response or an empty list, including on a failed request, takes
                        // the reset branch below.
                        if(ValidationUtil.nonNull(response) && ValidationUtil.nonNullAndNotEmpty(response.getList())) {


                            List<ParkingBean> expiringParkingBeanList = getParkingExpiringIn(response.getList(), timeLeftAlertMillis);

                            for (ParkingBean parkingBean : expiringParkingBeanList) {
                                // Every expiring parking is listed on every run, but only IDs not
                                // already in the set count as new.
                                if (addNotified(parkingBean.getParkingid()))
                                    newNoticeCount++;
                                Log.w("end", String.valueOf(parkingBean.getEndtime().getTime()));
                                Log.w("now", String.valueOf(new Date().getTime()));
                                Log.w("left", String.valueOf(millisLeft(parkingBean)));
                                // The minutes value goes through Math.ceil and is then cast to
                                // int.
                                stringBuilder.append("Parking " + parkingBean.getVehicleid() + " expires within " + (int) Math.ceil(Millis.toMinutes(millisLeft(parkingBean))) + " minutes.\r\n");
                            }

                        }
                        if(stringBuilder.length() > 0) {
                            boolean shouldSilent;
                            // When every listed parking was already reported, the text refreshes
                            // without sound or vibration; any new one makes the update audible
                            // according to the user's preferences.
                            if (newNoticeCount == 0) {
                                shouldSilent = true;
                            } else {
                                shouldSilent = false;
                            }
                            WatchService.this.notify(stringBuilder.toString(), shouldSilent, PreferenceUtil.getPlaySound(WatchService.this), PreferenceUtil.getDoVibrate(WatchService.this));
                        } else {
                            // With nothing expiring, the set is cleared so a parking that later
                            // falls inside the window alerts again, and the notification returns
                            // to its default text.
                            notifiedParkingIdSet = new HashSet<>();
                            WatchService.this.notify(WatchService.this.getDefaultNotificationText(), true, false, false);
                        }
                    }
                }, null, null, null, includeHistory, activeOnly, orderBy);
            }
        };
    }

    /**
     * Parkings are first merged by ParkingUtil.getCombinedParking, so expiry is judged on the
     * combined entries, in the order that call returns them.
     */
    private List<ParkingBean> getParkingExpiringIn(List<ParkingBean> parkingBeanList, long millis) {
        List<ParkingBean> subList = new ArrayList<>();

        List<ParkingBean> combinedParking = ParkingUtil.getCombinedParking(parkingBeanList);
        for(ParkingBean parkingBean : combinedParking) {
            if(expiringIn(parkingBean, millis)) {
                subList.add(parkingBean);
            }
        }

        return subList;
    }

    private boolean expiringIn(ParkingBean parkingBean, long millis) {
        // The comparison is strict: a parking with exactly millis left is not included, while one
        // already past its end, with negative time left, always is.
        return (millisLeft(parkingBean) < millis);
    }

    private long millisLeft(ParkingBean parkingBean) {
        // Positive while the end time is ahead of the device clock, negative once it has passed.
        return parkingBean.getEndtime().getTime() - new Date().getTime();
    }

    @Override
    public String getDefaultNotificationText() {
        return "Watching your active parkings";
    }

    @Override
    protected int getNotificationIcon() {
        return R.drawable.ic_remove_red_eye_white_18dp;
    }

    @Override
    public String getNotificationTitle() {
        return "MBJB Spot Monitor";
    }

    @Override
    public int getPrimaryNotificationID() {
        // The same ID serves the foreground notification, notify, and AlarmReceiver's posts.
        return 1;
    }
}
