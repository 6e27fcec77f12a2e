/*
 * Tests the vehicle screen end to end. Vehicles are seeded straight into the back end's map for
 * the signed-in customer; the app is started and signed in, and the drawer's vehicle entry is
 * opened. After each user action the test checks list rows, dialogs, toasts and that map.
 * serverVehicles looks the map up again on every call, so assertions see what the app changed
 * through the back end. openVehicles waits for both the adapter count and the laid-out rows before
 * any row is read.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.VehicleId;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Vehicles: the list from the server, adding one through the dialog's plate rules, editing and
 * deleting, and the count on the drawer.
 */
public class VehicleScreenTest extends ScreenTestBase {

    /**
     * Looks up the customer by EMAIL on each call and returns the back end's map of that
     * customer's vehicles, keyed by plate.
     */
    private static Map<String, Vehicle> serverVehicles() {
        return Store.get().vehiclesOf(Store.get().customerByEmail(EMAIL));
    }

    /**
     * Builds a vehicle with a new VehicleId holding the plate and stores it under that plate, so
     * seeding the same plate twice replaces the first.
     */
    private static void seedVehicle(String plate, String colorid, String makerid, String model) {
        Vehicle vehicle = new Vehicle();
        vehicle.setId(new VehicleId());
        vehicle.getId().setVehicleid(plate);
        vehicle.setColorid(colorid);
        vehicle.setMakerid(makerid);
        vehicle.setModel(model);
        serverVehicles().put(plate, vehicle);
    }

    private static RecyclerView openVehicles(MainActivity main, int rows) throws Exception {
        open(main, R.id.nav_vehicle);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Both the adapter count and the child views must match, because the count can be right
        // before the RecyclerView has laid out the rows that row() reads.
        waitUntil(rows + " vehicle rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows);
        return list;
    }

    /** The plate typed is refused with the rule's message and the dialog stays open. */
    private static void assertRefused(Dialog dialog, String plate, int message) throws Exception {
        ((EditText) dialog.findViewById(R.id.txt_vehicle)).setText(plate);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A refused plate must toast that string resource's text and keep the dialog showing, so
        // the next plate is tried in the same dialog.
        assertTrue(plate, toasted(app().getString(message)));
        assertTrue(plate, dialog.isShowing());
    }

    @Test
    public void addsAVehicleWithinThePlateRules() throws Exception {
        seedVehicle("JHB1234", "BLK", "PRO", "Saga");
        MainActivity main = startSignedIn();
        // The drawer title carries the count of vehicles: one seeded.
        assertEquals("Vehicles (1)", drawerTitle(main, R.id.nav_vehicle));
        RecyclerView list = openVehicles(main, 1);
        assertEquals("JHB1234", text(row(list, 0), R.id.txt_vehicle_number));
        assertEquals("Black Proton Saga", text(row(list, 0), R.id.txt_vehicle_descr));

        click(main, R.id.fab);
        Dialog dialog = latestDialog();
        // Four bad plates in turn: too short, with a space, with a leading hyphen, and letters
        // only. The last two share the format message.
        assertRefused(dialog, "A", R.string.err_invalid_vehicle_length);
        assertRefused(dialog, "WXY 123", R.string.err_space_not_allowed);
        assertRefused(dialog, "-WXY123", R.string.err_wrong_vehicle_format);
        assertRefused(dialog, "WXYZ", R.string.err_wrong_vehicle_format);
        // None of the refused plates reached the server, so only the seeded vehicle remains.
        assertEquals(1, serverVehicles().size());

        ((EditText) dialog.findViewById(R.id.txt_vehicle)).setText("WXY123");
        Spinner colours = dialog.findViewById(R.id.spr_color);
        assertEquals(4, colours.getCount());
        // The colours come in the order BLK, WHT, SLV, RED, so index 2 is SLV. The maker spinner's
        // index 2 likewise gives TOY, as the server checks below show.
        colours.setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spr_maker)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.txt_model)).setText("Vios");
        ((EditText) dialog.findViewById(R.id.txt_remark)).setText("Office");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The edit dialog closes and a confirmation asks before anything is sent.
        assertFalse(dialog.isShowing());
        assertEquals(app().getString(R.string.sure_to_create), message(latestDialog()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitUntil("the vehicle added", () -> toasted("Vehicle WXY123 added successfully."));
        Vehicle added = serverVehicles().get("WXY123");
        assertEquals("SLV", added.getColorid());
        assertEquals("TOY", added.getMakerid());
        assertEquals("Vios", added.getModel());
        assertEquals("Office", added.getRemark());
        waitUntil("two rows", () -> list.getChildCount() == 2);
        // The new vehicle is the second row, described as colour text, maker text and model.
        assertEquals("WXY123", text(row(list, 1), R.id.txt_vehicle_number));
        assertEquals("Silver Toyota Vios", text(row(list, 1), R.id.txt_vehicle_descr));
        assertEquals("Office", text(row(list, 1), R.id.txt_remark));
        assertEquals("Vehicles (2)", drawerTitle(main, R.id.nav_vehicle));
    }

    /** Made again (as on rotation), the screen still shows the list the server gives. */
    @Test
    public void listsTheVehiclesWhenTheActivityIsMadeAgain() throws Exception {
        seedVehicle("ABC1", "BLK", "PRO", "Saga");
        ActivityController<MainActivity> controller = launch();
        Intent intent = signInAsked(controller.get());
        // Signs in step by step on the controller so that the same controller can be recreated
        // later.
        signedIn(controller.get(), intent, signIn(intent, EMAIL, PASSWORD).get());
        openVehicles(controller.get(), 1);
        // Seeded after the first list loaded, so a second row can only come from a new request
        // once the activity is made again.
        seedVehicle("JHB1234", "WHT", "HON", "City");
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitUntil("2 vehicle rows", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void editsAndDeletesAVehicle() throws Exception {
        seedVehicle("ABC1", "BLK", "PRO", "Saga");
        seedVehicle("JHB1234", "WHT", "HON", "City");
        MainActivity main = startSignedIn();
        RecyclerView list = openVehicles(main, 2);

        row(list, 1).performClick();
        Dialog dialog = latestDialog();
        EditText plate = dialog.findViewById(R.id.txt_vehicle);
        assertEquals("JHB1234", plate.getText().toString());
        // When editing, the plate field is disabled; only the other fields change.
        assertFalse(plate.isEnabled());
        Spinner colours = dialog.findViewById(R.id.spr_color);
        assertEquals("WHT", ((Color) colours.getSelectedItem()).getValue());
        // Index 3 of the colour spinner is RED, as the server check below shows. The maker stays
        // HON.
        colours.setSelection(3);
        ((EditText) dialog.findViewById(R.id.txt_model)).setText("Civic");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update this vehicle?", message(latestDialog()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the vehicle updated", () -> toasted("Vehicle JHB1234 updated successfully."));
        assertEquals("RED", serverVehicles().get("JHB1234").getColorid());
        assertEquals("HON", serverVehicles().get("JHB1234").getMakerid());
        assertEquals("Civic", serverVehicles().get("JHB1234").getModel());
        waitUntil("the row redrawn", () -> "Red Honda Civic".equals(text(row(list, 1), R.id.txt_vehicle_descr)));

        // Cancelling the delete keeps the vehicle, marked with its undo; undo unmarks it.
        row(list, 0).findViewById(R.id.btn_close).performClick();
        assertEquals("Are you sure want to delete it?", message(latestDialog()));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Lets the dialog's dismissal and the row's redraw finish before the row's buttons are
        // checked.
        settle();
        assertTrue(serverVehicles().containsKey("ABC1"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_undo).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_close).getVisibility());
        row(list, 0).findViewById(R.id.btn_undo).performClick();
        settle();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_undo).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_close).getVisibility());

        // Confirming deletes it on the server ("D").

        row(list, 0).findViewById(R.id.btn_close).performClick();
        // Presses the confirm button of the delete dialog that the close click opened.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the vehicle deleted", () -> toasted("Vehicle ABC1 successfully deleted."));
        assertFalse(serverVehicles().containsKey("ABC1"));
        // The adapter drops the row, and the remaining vehicle moves to index 0.
        waitUntil("one row", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("JHB1234", text(row(list, 0), R.id.txt_vehicle_number));
        assertEquals("Vehicles (1)", drawerTitle(main, R.id.nav_vehicle));
    }

    /** A tap on a row's description edits the vehicle, as a tap elsewhere on the row does. */
    @Test
    public void aTapOnTheDescriptionEdits() throws Exception {
        seedVehicle("JHB1234", "WHT", "HON", "City");
        View descr = row(openVehicles(startSignedIn(), 1), 0).findViewById(R.id.txt_vehicle_descr);
        // A down and then an up event at a point just inside the description are sent to its
        // parent. getLeft and getTop are in the parent's coordinates, so the parent routes the
        // touch as a real tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            ((View) descr.getParent()).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, descr.getLeft() + 1, descr.getTop() + 1, 0));
        }
        settle();
        // The edit dialog opens holding the tapped vehicle's plate.
        assertEquals("JHB1234", text(latestDialog(), R.id.txt_vehicle));
    }
}
