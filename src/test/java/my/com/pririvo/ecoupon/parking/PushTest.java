/*
 * Checks the push side of the app: registering the device's token and showing parking messages.
 * The token test signs in, waits until the token reaches both the device's customer and the back
 * end, clears it on the back end, and then runs the registration service that onNewToken starts.
 * The message tests call onMessageReceived directly and read the results from
 * NotificationManager's shadow and PreferenceUtil's notification list, stored as "id:endTime|"
 * entries.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.service.MyFcmListenerService;
import my.com.pririvo.ecoupon.parking.service.QuickstartPreferences;
import my.com.pririvo.ecoupon.parking.service.RegistrationIntentService;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Push messages: the device's token registered with the back end, and the parking messages the
 * host hands to MyFcmListenerService.
 */
public class PushTest extends AppTestBase {

    /**
     * Reads the token under the lock on the Store class, the same lock the test holds when it
     * clears the token.
     */
    private static String serverToken() {
        synchronized (Store.class) {
            return Store.get().customerByEmail(EMAIL).getToken();
        }
    }

    /**
     * Sign-in registers the token with the back end and stores it with the customer; a new token
     * from the push system starts the registration again.
     */
    @Test
    public void tokenReachesTheBackEndAtSignInAndOnANewToken() throws Exception {
        startSignedIn();
        // The token the app sends; the checks below only compare it, whatever its value is.
        String token = FirebaseInstanceId.getInstance().getToken("", "FCM");
        waitUntil("the token stored with the customer", () -> token.equals(DBHelper.getCustomer(app(), true).getToken()));
        assertEquals(token, serverToken());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app())
                .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));

        // Clearing the back end's copy means the wait at the end passes only if the registration
        // below sends the token again.
        synchronized (Store.class) {
            Store.get().customerByEmail(EMAIL).setToken(null);
        }
        // onNewToken does not register by itself; it starts RegistrationIntentService, which the
        // test picks up from the app's started services and runs.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("refreshed");
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        waitUntil("the token at the back end again", () -> token.equals(serverToken()));
    }

    /**
     * Builds the message's data as strings only; endTime and serverDate are longs written out with
     * String.valueOf.
     */
    private static void deliver(MyFcmListenerService service, String parkingId, long endTime, long serverDate) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/global");
        bundle.putString("title", "Parking ending");
        bundle.putString("message", "Parking " + parkingId + " ends soon.");
        bundle.putString("parkingId", parkingId);
        bundle.putString("endTime", String.valueOf(endTime));
        bundle.putString("serverDate", String.valueOf(serverDate));
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Nothing shows while notifications are off; then the first message of a parking alerts with
     * the sound set, a repeat shows silently, and each shows alone. A new parking prunes the
     * stored parkings ended by the server's date.
     */
    @Test
    public void aParkingMessageAlertsOncePerParking() throws Exception {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(service, "P00000001", 2000, 1000);
        // Notifications are off by default, so the first delivery shows nothing.
        assertEquals(0, shadowOf(manager).size());

        PreferenceUtil.setShowNotification(app(), true);
        PreferenceUtil.setPlaySound(app(), true);
        deliver(service, "P00000001", 2000, 1000);
        Notification first = shadowOf(manager).getNotification(0);
        assertEquals("Parking ending", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Parking P00000001 ends soon.", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_SOUND, first.defaults);
        // The first message of a parking is recorded as its id, a colon, its endTime, then a bar.
        assertEquals("P00000001:2000|", PreferenceUtil.getNotificationList(app()));

        // Same parking and endTime again: still one notification, now with no default sound and no
        // lights flag.
        deliver(service, "P00000001", 2000, 1500);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(0, shadowOf(manager).getNotification(0).defaults);
        assertEquals(0, shadowOf(manager).getNotification(0).flags & Notification.FLAG_SHOW_LIGHTS);

        // The server date 3000 is past P00000001's end 2000, so that entry is dropped and only
        // P00000002 stays; the new parking alerts with sound again.
        deliver(service, "P00000002", 5000, 3000);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(Notification.DEFAULT_SOUND, shadowOf(manager).getNotification(0).defaults);
        assertEquals("P00000002:5000|", PreferenceUtil.getNotificationList(app()));
    }

    /** A parking whose ID is part of a stored one's is a new parking. */
    @Test
    public void aParkingIdWithinAStoredOneAlertsAsNew() {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        PreferenceUtil.setShowNotification(app(), true);
        PreferenceUtil.setPlaySound(app(), true);
        // "P1" appears inside the stored "P10:5000|" text, but it must still count as a new
        // parking: it alerts with sound and gets its own entry.
        deliver(service, "P10", 5000, 1000);
        deliver(service, "P1", 5000, 1000);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Notification.DEFAULT_SOUND, shadowOf(manager).getNotification(0).defaults);
        assertEquals("P10:5000|P1:5000|", PreferenceUtil.getNotificationList(app()));
    }
}
