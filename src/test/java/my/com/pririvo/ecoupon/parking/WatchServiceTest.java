package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.Date;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.service.WatchService;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The parking watch: started from the settings screen or at boot (SystemStartReceiver), then run
 * as the host runs a service, polling the back end on its own timer.
 */
public class WatchServiceTest extends AppTestBase {

    /**
     * Controller of the watch a test built; stays null in a test that builds none.
     */
    private ServiceController<WatchService> watch;

    @After
    public void stopWatch() {
        // Only a test that built a watch has one to destroy, so a watch is not carried into the
        // next test.
        if (watch != null) {
            watch.destroy();
        }
    }

    /** A started parking of the signed-in customer in the back end, ending in the given minutes. */
    private static void park(String vehicleid, long endsInMinutes) {
        long now = System.currentTimeMillis();
        synchronized (Store.class) {
            Store store = Store.get();
            // The parking started 30 minutes ago (1,800,000 ms) and ends endsInMinutes from now,
            // so the duration is the sum: 5 gives 35.
            store.listOf(store.parkings, store.customerByEmail(EMAIL)).add(Store.bean(ParkingBean.class,
                    "parkingid", store.nextId("P"), "councilid", "MBJB", "vehicleid", vehicleid,
                    "starttime", new Date(now - 1800000L), "endtime", new Date(now + endsInMinutes * 60000L),
                    "duration", 30 + (int) endsInMinutes, "amount", new BigDecimal("0.60")));
        }
    }

    private static Intent nextStartedWatch() {
        // Robolectric's getNextStartedService consumes the intent it returns, so each start can be
        // taken only once and a later null means no new start.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("the watch was not started", intent);
        assertEquals(WatchService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Notification shown() {
        // The watch's warnings are looked up at notification id 1; null until something is posted
        // there.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String shownText() {
        Notification notification = shown();
        // Null while nothing is posted yet, so callers can poll before the first warning.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Turning notifications on in Settings starts the watch; it warns of the parking ending within
     * ten minutes (not the later one), with sound as set, then on the next poll only updates the
     * time left, silently.
     */
    @Test
    public void settingsStartTheWatchThatWarnsOncePerParking() throws Exception {
        MainActivity main = startSignedIn();
        park("JHB1234", 5);
        park("WXY999", 120);

        open(main, R.id.nav_settings);
        click(main, R.id.swt_notification);
        click(main, R.id.swt_sound);
        main.onBackPressed();
        // Runs what the back press posted on the main looper before the started service is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the start; the test runs the service from that intent, with
        // start id 1.
        watch = Robolectric.buildService(WatchService.class, nextStartedWatch()).create().startCommand(0, 1);
        assertTrue(WatchService.isRunning());
        assertEquals("Watching your active parkings", shadowOf(watch.get()).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Waits past any other text at this id until the parking warning appears.
        waitUntil("the warning", () -> shownText() != null && shownText().startsWith("Parking"));
        assertEquals("Parking JHB1234 expires within 5 minutes.\r\n", shownText());
        assertEquals(Notification.DEFAULT_SOUND, shown().defaults);
        assertTrue((shown().flags & Notification.FLAG_SHOW_LIGHTS) != 0);

        // The timer polls again a minute after the first check.
        long end = System.currentTimeMillis() + 80000;
        // Up to 80 seconds: the one-minute poll plus a margin, turning the main looper so the
        // poll's result is delivered.
        while (!shownText().contains("within 4 minutes") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        assertEquals("Parking JHB1234 expires within 4 minutes.\r\n", shownText());
        // The second notice for the same parking carries no sound and no lights: it warns only
        // once per parking.
        assertEquals(0, shown().defaults);
        assertEquals(0, shown().flags & Notification.FLAG_SHOW_LIGHTS);
    }

    /**
     * At boot the watch starts only when notifications are on and a customer is stored (its polls
     * need one), and not a second time while it runs.
     */
    @Test
    public void bootStartsTheWatchOnlyWhenNotificationsAreOnAndSignedIn() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        PreferenceUtil.setShowNotification(app(), true);
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // The first boot comes before anyone signs in.
        assertNull("nobody signed in", shadowOf(app()).getNextStartedService());

        startSignedIn();
        PreferenceUtil.setShowNotification(app(), false);
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());

        PreferenceUtil.setShowNotification(app(), true);
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // The watch must be running for the last boot to find it so.
        watch = Robolectric.buildService(WatchService.class, nextStartedWatch()).create().startCommand(0, 1);

        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // A boot while the watch runs starts nothing more.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** The back end has lost the customer: the watch's poll gets a 401 and its re-sign-in is refused, with no screen to tell. */
    @Test
    public void aRefusedSignInAgainLeavesTheWatchRunning() throws Exception {
        startSignedIn();
        PreferenceUtil.setShowNotification(app(), true);
        WatchService.startServiceIfShould(app());
        watch = Robolectric.buildService(WatchService.class, nextStartedWatch()).create().startCommand(0, 1);
        // Drops the customer, so the watch's next poll gets a 401 and its sign-in again is
        // refused.
        Store.reset();
        // Eight seconds of main-looper turns for the poll, the 401 and the refused sign-in to play
        // out.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(WatchService.isRunning());
    }
}
