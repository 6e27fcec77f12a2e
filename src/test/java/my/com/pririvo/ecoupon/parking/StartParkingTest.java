package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.dialog.ParkingDialogFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.receiver.AlarmReceiver;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.util.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Starting a parking from the fab and extending one from its card, against the back end. */
public class StartParkingTest extends ParkingTestBase {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * My vehicle, then another's: each debits its council, lists the card and sets the expiry
     * alarm, which shows its notification when it fires.
     */
    @Test
    public void startsAParkingForMyVehicleAndForAnother() throws Exception {
        vehicle("JHB1234");
        vehicle("WXY5678");
        balance("MBJB", "10.00");
        balance("MPKU", "5.00");
        MainActivity main = startSignedIn();
        // No parking yet and money to park: the options come up by themselves.
        dialogWith(R.id.radio_my_parking);

        // true parks my own vehicle, which takes my location; false, below, parks another's.
        openParkingForm(main, true);
        // The form asks for the location; the answer reaches it through the activity.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer reaches the form through the activity, with the same code 1000 the form asked
        // with.
        main.onRequestPermissionsResult(1000, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the location is granted, the GPS message shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_gps_msg).getVisibility());
        // The balance of the first council arrives asynchronously; MBJB was seeded with 10.00.
        waitUntil("the balance", () -> "RM 10.00".equals(text(main, R.id.balance_amnt)));
        pick(main, R.id.spr_council, "MBJB");
        pick(main, R.id.spr_vehicle, "JHB1234");
        pick(main, R.id.spr_zone, "Z02");
        // Thirty minutes at MBJB costs 0.40: the balance goes from 10.00 to 9.60.
        click(main, R.id.btn_30min);
        park(main);

        assertTrue(toast(), toast().contains("JHB1234 is parked for 30 minutes"));
        ParkingBean parking = parkings().get(0);
        assertEquals("MBJB JHB1234 30 0.4", parking.getCouncilid() + " " + parking.getVehicleid() + " "
                + parking.getDuration() + " " + parking.getAmount());
        assertEquals("9.60", balance("MBJB"));
        waitUntil("the card", () -> cards(main).contains("JHB1234"));
        assertEquals("RM 9.60", text(main, R.id.tv_bal_amt));
        TextView latest = main.findViewById(R.id.txt_latest_parking);
        waitUntil("the slider's latest parking", () -> latest.getText().toString().contains("JHB1234"));

        // The alarm goes off 5 minutes before the end, by the server's clock.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The end time minus 300,000 ms is five minutes before the end; the 2-second slack covers
        // the time between the server's clock and the test's.
        long expected = parking.getEndtime().getTime() - 5 * 60000;
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - expected) < 2000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        // Notifications are turned on before the alarm fires, so the check below runs with them
        // allowed.
        PreferenceUtil.setShowNotification(app(), true);
        alarms().fireAlarm(scheduled.get(0));
        settle();
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals("Parking JHB1234 expires within 5 minutes.",
                shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // For another: no location of mine is taken.
        openParkingForm(main, false);
        assertEquals(View.GONE, main.findViewById(R.id.ll_gps_msg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_get_location).getVisibility());
        pick(main, R.id.spr_council, "MPKU");
        pick(main, R.id.spr_vehicle, "WXY5678");
        park(main);
        // No duration was picked this time, and the charge is again 0.40: 5.00 becomes 4.60.
        assertEquals("4.60", balance("MPKU"));
        waitUntil("both cards", () -> cards(main).size() == 2);
        // The scheduled alarm now carries the text for the second vehicle in its "stringBuilder"
        // extra.
        assertEquals("Parking WXY5678 expires within 5 minutes.", shadowOf(alarms().getScheduledAlarms().get(0).operation)
                .getSavedIntent().getStringExtra("stringBuilder"));
    }

    /**
     * A balance too short (A0002) and a vehicle already parked then (P0001): the form closes
     * with the reason, and nothing is parked or paid.
     */
    @Test
    public void refusalsOfTheServerCloseTheFormWithTheReason() throws Exception {
        vehicle("JHB1234");
        vehicle("WXY5678");
        // 0.20 is short of the 0.40 a parking costs, so the server refuses with A0002.
        balance("MBJB", "0.20");
        balance("MPKU", "5.00");
        // Long enough to cover a new parking at any time of day (one asked before 08:00 starts then).
        parked("MPKU", "JHB1234", -10, 600);
        MainActivity main = startSignedIn();

        openParkingForm(main, true);
        pick(main, R.id.spr_council, "MBJB");
        pick(main, R.id.spr_vehicle, "WXY5678");
        park(main);
        assertEquals("Insufficient balance. Please reload your account.", toast());

        openParkingForm(main, true);
        pick(main, R.id.spr_council, "MPKU");
        pick(main, R.id.spr_vehicle, "JHB1234");
        park(main);
        assertEquals("JHB1234 is already parked at this time.", toast());

        // Only the seeded parking is there; both refusals left balances and alarms untouched.
        assertEquals(1, parkings().size());
        assertEquals("0.20 5.00", balance("MBJB") + " " + balance("MPKU"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** Without a vehicle the form refuses before asking the server. */
    @Test
    public void aMissingVehicleIsRefusedBeforeSending() throws Exception {
        balance("MBJB", "10.00");
        MainActivity main = startSignedIn();
        openParkingForm(main, true);
        // Toasts from opening the form are cleared so the toast read is this click's.
        ShadowToast.reset();
        click(main, R.id.fab_create_parking);
        settle();
        assertEquals("No Register Vehicle", toast());
        // No confirmation with the price is shown when the vehicle is missing.
        assertNull(dialogSaying("RM 0.40"));
        assertTrue(parkings().isEmpty());
    }

    /** Without a council (no account anywhere) the form refuses before asking the server. */
    @Test
    public void aMissingCouncilIsRefusedBeforeSending() throws Exception {
        vehicle("JHB1234");
        // With the customer's accounts cleared, no council is offered.
        Store.get().accounts.get(customer().getCustid()).clear();
        MainActivity main = startSignedIn();
        openParkingForm(main, true);
        click(main, R.id.fab_create_parking);
        settle();
        assertEquals("No Active Council", toast());
        assertTrue(parkings().isEmpty());
    }

    /**
     * Extend from a card: the form keeps the council, vehicle and zone, the new parking starts
     * where the old one ends, and the card shows both as one.
     */
    @Test
    public void extendsAParkingFromItsCard() throws Exception {
        vehicle("JHB1234");
        vehicle("WXY5678");
        balance("MBJB", "10.00");
        balance("MPKU", "5.00");
        ParkingBean old = parked("MPKU", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        waitUntil("the card", () -> cards(main).contains("JHB1234"));

        card(main, 0).findViewById(R.id.btn_extend_parking).performClick();
        waitUntil("the parking form", () -> main.findViewById(R.id.fab_create_parking) != null);
        settle();
        // Council, vehicle and zone are locked so an extension cannot change them.
        for (int id : new int[] {R.id.spr_council, R.id.spr_vehicle, R.id.spr_zone}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
        assertEquals("MPKU", ((Council) ((Spinner) main.findViewById(R.id.spr_council)).getSelectedItem()).getCouncilid());
        park(main);

        assertEquals(2, parkings().size());
        ParkingBean extension = parkings().get(1);
        assertEquals("JHB1234", extension.getVehicleid());
        // The extension starts at the exact end of the old parking, so the card can show the two
        // as one range.
        assertEquals(old.getEndtime(), extension.getStarttime());
        // The extension costs 0.40 at MPKU: 5.00 becomes 4.60.
        assertEquals("4.60", balance("MPKU"));
        waitUntil("one card for both", () -> cards(main).size() == 1
                && text(card(main, 0), R.id.txt_parking_time).equals(
                DateUtil.formatRangeTimeOnly(old.getStarttime(), extension.getEndtime())));
        // The alarm follows the extension's end, not the old parking's.
        assertEquals(extension.getEndtime().getTime() - 5 * 60000,
                alarms().getScheduledAlarms().get(0).getTriggerAtMs(), 2000);
    }

    /** An extension stays in the zone of the parking it extends, not the council's first. */
    @Test
    public void anExtensionKeepsTheZone() throws Exception {
        vehicle("JHB1234");
        balance("MBJB", "10.00");
        // Z02 is not the council's first zone, so a form that fell back to the first zone would
        // send another.
        parked("MBJB", "Z02", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        waitUntil("the card", () -> cards(main).contains("JHB1234"));

        card(main, 0).findViewById(R.id.btn_extend_parking).performClick();
        waitUntil("the parking form", () -> main.findViewById(R.id.fab_create_parking) != null);
        settle();
        park(main);
        assertEquals("Z02", parkings().get(1).getZoneid());
    }

    /** The parking sent carries the rate of the duration picked, beside its amount. */
    @Test
    public void theParkingCarriesTheRateOfItsDuration() throws Exception {
        vehicle("JHB1234");
        balance("MBJB", "10.00");
        MainActivity main = startSignedIn();
        ParkingDialogFragment form = openParkingForm(main, true);
        click(main, R.id.btn_2hr);
        Bundle state = new Bundle();
        form.onSaveInstanceState(state);
        // The form's parking is saved under KEY_STORED_PARKING; two hours at 0.6 gives 1.2.
        String sent = JsonUtil.toJson(state.getParcelable("KEY_STORED_PARKING"));
        assertTrue(sent, sent.contains("\"rate\":0.6,\"amt\":1.2"));
    }

    /** A council without zones keeps no zone of the council picked before: nothing is sent. */
    @Test
    public void aCouncilWithoutZonesTakesNoZoneOfAnother() throws Exception {
        vehicle("JHB1234");
        balance("MBJB", "10.00");
        // MPKU loses every zone; picking MBJB first loads its zones, which picking MPKU must then
        // drop.
        Store.get().zones.removeIf(zone -> "MPKU".equals(zone.getId().getCouncilid()));
        MainActivity main = startSignedIn();
        openParkingForm(main, true);
        pick(main, R.id.spr_council, "MBJB");
        pick(main, R.id.spr_council, "MPKU");
        click(main, R.id.fab_create_parking);
        settle();
        assertEquals("No Zone Selected", toast());
        assertTrue(parkings().isEmpty());
    }
}
