package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.dialog.ParkingDialogFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The parking screens' helpers: the customer's data on the back end, the cards, the parking form. */
public abstract class ParkingTestBase extends AppTestBase {

    /** A new install, with the public picture folder under the storage root as on a device. */
    @Before
    public void newInstall() {
        // Runs before every test, so each one starts with the public picture folder placed under
        // the storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    protected static Customer customer() {
        return Store.get().customerByEmail(EMAIL);
    }

    /**
     * Registers a vehicle for the signed-in customer on the back end, keyed by its number.
     */
    protected static void vehicle(String vehicleid) {
        Store.get().vehiclesOf(customer()).put(vehicleid,
                Store.bean(Vehicle.class, "id", Collections.singletonMap("vehicleid", vehicleid)));
    }

    /**
     * The amount is a decimal string such as "5.00", which BigDecimal parses exactly, scale
     * included.
     */
    protected static void balance(String councilid, String amount) {
        Store.get().account(customer(), councilid).setBalamt(new BigDecimal(amount));
    }

    /**
     * toPlainString keeps the scale and never uses exponent form, so "5.00" stays "5.00" rather
     * than "5".
     */
    protected static String balance(String councilid) {
        return Store.get().account(customer(), councilid).getBalamt().toPlainString();
    }

    protected static List<ParkingBean> parkings() {
        return Store.get().listOf(Store.get().parkings, customer());
    }

    /** A parking on the back end with no zone recorded, from and to the given minutes from the server's now. */
    protected static ParkingBean parked(String councilid, String vehicleid, int from, int to) {
        return parked(councilid, null, vehicleid, from, to);
    }

    /** A parking on the back end in the council's zone, from and to the given minutes from the server's now. */
    protected static ParkingBean parked(String councilid, String zoneid, String vehicleid, int from, int to) {
        // Times are taken from the back end's clock, not the device's. For example, from -30 and
        // to 30 give a parking that started half an hour ago, ends in half an hour and records a
        // duration of 60.
        long now = Store.get().now().getTime();
        // The long factor keeps the minutes-to-milliseconds product in long arithmetic, so large
        // offsets do not overflow int.
        ParkingBean parking = Store.bean(ParkingBean.class, "parkingid", Store.get().nextId("P"),
                "councilid", councilid, "vehicleid", vehicleid, "starttime", new Date(now + from * 60000L),
                "endtime", new Date(now + to * 60000L), "duration", to - from, "amount", new BigDecimal("0.40"),
                "latitude", 1.4927, "longitude", 103.7414, "zoneid", zoneid);
        // The parking goes into the back end's own list, and the bean is returned so that a test
        // can change it afterwards.
        parkings().add(parking);
        return parking;
    }

    /**
     * Counts the adapter's items, which include cards not laid out on screen, unlike cards().
     */
    protected static int cardCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** The vehicle numbers on the home list's cards on screen, top first. */
    protected static List<String> cards(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        List<String> vehicles = new ArrayList<>();
        // Only the laid-out children are read, so a card scrolled off screen is left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            vehicles.add(text(list.getChildAt(i), R.id.txt_vehicle));
        }
        return vehicles;
    }

    protected static View card(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** The showing dialog holding the view. */
    protected static Dialog dialogWith(int id) throws Exception {
        // The one-element array lets the lambda hand the dialog out. If several showing dialogs
        // match, the last one wins.
        Dialog[] found = new Dialog[1];
        // The resource entry name makes the timeout message readable.
        waitUntil("a dialog with " + app().getResources().getResourceEntryName(id), () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The showing dialog whose message says it, or null. */
    protected static Dialog dialogSaying(String message) {
        // Returns at once, without waiting, so it only finds dialogs already shown. A dialog
        // without the standard message view never matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && text.getText().toString().contains(message)) {
                return dialog;
            }
        }
        return null;
    }

    protected static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Idles the main looper so that the dismissals take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fab, then "my parking" or "parking for others": the parking form. */
    protected static ParkingDialogFragment openParkingForm(MainActivity main, boolean mine) throws Exception {
        // Closes any leftover dialog first, so dialogWith cannot pick up a stale options dialog.
        closeDialogs();
        click(main, R.id.fab);
        Dialog options = dialogWith(R.id.radio_my_parking);
        ((RadioButton) options.findViewById(mine ? R.id.radio_my_parking : R.id.radio_parking_for_others)).setChecked(true);
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // The form's own fab shows that the fragment's view is attached.
        waitUntil("the parking form", () -> main.findViewById(R.id.fab_create_parking) != null);
        return (ParkingDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ParkingDialogFragment.FRAGMENT_NAME);
    }

    /** Picks the council, vehicle or zone with the id from a spinner of the form. */
    protected static void pick(MainActivity main, int spinnerId, String id) throws Exception {
        select(main.findViewById(spinnerId), id);
        settle();
    }

    /** The form's fab, then the confirmation's OK; waits for the form to close. */
    protected static void park(MainActivity main) throws Exception {
        click(main, R.id.fab_create_parking);
        // The confirmation is the dialog with the standard message view.
        assertNotNull(dialogWith(android.R.id.message));
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // The fragment leaves the manager only once the form has closed, so the missing tag marks
        // the end.
        waitUntil("the form to close", () -> main.getSupportFragmentManager()
                .findFragmentByTag(ParkingDialogFragment.FRAGMENT_NAME) == null);
        settle();
    }
}
