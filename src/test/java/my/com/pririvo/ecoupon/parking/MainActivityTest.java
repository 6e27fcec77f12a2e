/*
 * Checks MainActivity's own behaviour through its drawer, home list and dialogs. Each test first
 * seeds the back-end store, using helpers it inherits such as vehicle, balance and parked, and
 * then calls startSignedIn. The tests cover opening every drawer screen, signing out and signing
 * in as another customer, whether the layout fits a small screen, the clock taken from the server,
 * forced and optional updates driven by the store's app-control record, and a barcode scan result
 * sent back into the reload dialog. canOpen and serverVersion prepare the package manager and the
 * store before the app asks them anything.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Collections;
import java.util.Date;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.fragments.AccountFragment;
import my.com.pririvo.ecoupon.parking.fragments.AgentSalesFragment;
import my.com.pririvo.ecoupon.parking.fragments.AreaFragment;
import my.com.pririvo.ecoupon.parking.fragments.MPOSFragment;
import my.com.pririvo.ecoupon.parking.fragments.ParkingListFragment;
import my.com.pririvo.ecoupon.parking.fragments.ReloadListFragment;
import my.com.pririvo.ecoupon.parking.fragments.SettingsFragment;
import my.com.pririvo.ecoupon.parking.fragments.StatementFragment;
import my.com.pririvo.ecoupon.parking.fragments.TransferFragment;
import my.com.pririvo.ecoupon.parking.fragments.UserFragment;
import my.com.pririvo.ecoupon.parking.fragments.VehicleListFragment;
import my.com.pririvo.ecoupon.parking.fragments.dialog.AgentLocationFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Appcontrol;
import my.com.pririvo.ecoupon.parking.model.beans.AppcontrolId;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** MainActivity's own jobs: the slider, the server's clock, the app control, results. */
public class MainActivityTest extends ParkingTestBase {

    /**
     * Registers an activity that accepts ACTION_VIEW for the scheme, so a view intent for that
     * scheme resolves in the shadow package manager. Implicit intents passed to startActivity
     * carry CATEGORY_DEFAULT, which is why the filter adds that category.
     */
    private static void canOpen(String scheme) {
        ComponentName app = new ComponentName("com.example." + scheme, "com.example.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The component must exist before a filter can be attached to it, so it is added first.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Replaces the store's app-control record with the given version and priority. The tests then
     * find the update dialog by its message, "Version <version> is out.".
     */
    private static void serverVersion(String version, String priority) {
        Store.get().appControl = new Appcontrol(new AppcontrolId("ECOUPON", version, "A"), "Version " + version
                + " is out.", new Date(), priority, "https://example.com/app", new Date(), null, "system");
    }

    /**
     * Each slider item opens its screen in the placeholder under its tag, over the home list
     * that back returns to; the slider counts the vehicles and shows the newest parking.
     */
    @Test
    public void sliderOpensEachScreen() throws Exception {
        vehicle("JHB1234");
        balance("MBJB", "10.00");
        parked("MBJB", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        NavigationView slider = main.findViewById(R.id.nav_view);
        Menu items = slider.getMenu();
        // The drawer item's title counts the one seeded vehicle.
        assertEquals("Vehicles (1)", items.findItem(R.id.nav_vehicle).getTitle().toString());
        // The header fills in only once the parking answer arrives; the expected time is the
        // store's first parking start time, formatted the way the app formats it.
        waitUntil("the newest parking", () -> text(slider.getHeaderView(0), R.id.txt_latest_parking)
                .startsWith("Parking: JHB1234, " + DateUtil.formatDate(parkings().get(0).getStarttime())));

        // Each row pairs a drawer item id with the fragment class expected in the placeholder.
        Object[][] screens = {{R.id.nav_account, AccountFragment.class}, {R.id.nav_reload, ReloadListFragment.class},
                {R.id.nav_vehicle, VehicleListFragment.class}, {R.id.nav_transfer, TransferFragment.class},
                {R.id.nav_statement, StatementFragment.class}, {R.id.nav_user, UserFragment.class},
                {R.id.nav_settings, SettingsFragment.class}, {R.id.nav_agent_sales, AgentSalesFragment.class},
                {R.id.nav_area, AreaFragment.class}, {R.id.nav_agent_location, AgentLocationFragment.class},
                {R.id.nav_mpos, MPOSFragment.class}, {R.id.nav_parking, ParkingListFragment.class}};
        for (Object[] item : screens) {
            // Dialogs left up by the previous screen are closed before the next item is picked.
            closeDialogs();
            open(main, (Integer) item[0]);
            // settle lets the screen's requests answer before its class, tag and state are
            // checked.
            settle();
            Fragment screen = screen(main);
            assertEquals(item[1], screen.getClass());
            // Each screen is added under a tag equal to its class's simple name.
            assertEquals(((Class<?>) item[1]).getSimpleName(), screen.getTag());
            assertTrue(screen.isResumed());
        }

        open(main, R.id.nav_user);
        settle();
        // Back from a drawer screen returns to the home list that sits under it.
        main.onBackPressed();
        settle();
        assertEquals(ParkingListFragment.class, screen(main).getClass());
    }

    /** Moving between screens through the drawer never brings a replaced home list back to answer. */
    @Test
    public void drawerMovesFromScreenToScreen() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_account);
        // Going back to the home list after another screen must leave it resumed; settle lets any
        // late answers arrive before the check.
        open(main, R.id.nav_parking);
        settle();
        assertEquals(ParkingListFragment.class, screen(main).getClass());
        assertTrue(screen(main).isResumed());
    }

    /**
     * Sign out from the drawer ends the session on the server and on the device; another
     * customer then signs in to their own home list.
     */
    @Test
    public void signOutThenAnotherCustomerSignsIn() throws Exception {
        // The second customer is seeded beside the default one.
        Customer other = Store.get().seedCustomer("other@example.com", "other123", "Other");
        ParkingBean parking = parked("MBJB", "OTH1", -10, 20);
        // The parking is taken off the default customer's list and put on the other customer's, so
        // OTH1 belongs only to them.
        parkings().remove(parking);
        Store.get().listOf(Store.get().parkings, other).add(parking);
        MainActivity main = startSignedIn();
        open(main, R.id.nav_account);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        settle();
        // Signing out makes MainActivity ask for sign-in again, and the request it sent is kept so
        // it can be answered later.
        Intent request = signInAsked(main);
        // The customer stored on the device has been removed.
        assertNull(DBHelper.getCustomer(main, true));
        // A call made after sign-out is refused by the server, and the app tells the user with a
        // toast.
        CommHelper.customerModule.getCustomerAccountBalance(new ModuleResponseHandler<CustomerAccountList>() {
            @Override
            public void handle(CustomerAccountList accounts, Exception e) {
            }
        });
        // toast(0) waits until at least one toast has been shown in this test.
        assertEquals("Unable to sign-in. Please try again.", toast(0));

        // The other customer signs in and answers the same sign-in request.
        signedIn(main, request, signIn(request, "other@example.com", "other123").get());
        // The home list then shows the other customer's parking and no other.
        waitUntil("the other customer's parking", () -> screen(main) instanceof ParkingListFragment
                && cards(main).equals(Collections.singletonList("OTH1")));
    }

    /** At 360x640dp the placeholder ends at the screen's edge: the compound screen's lowest control is on it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aScreensLowestControlIsOnTheScreen() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_mpos);
        settle();
        View pay = main.findViewById(R.id.lbl_continue_payment);
        int[] at = new int[2];
        pay.getLocationInWindow(at);
        // The bottom edge of the pay control, its window y position plus its height, must not pass
        // the decor view's height.
        assertTrue(at[1] + pay.getHeight() <= main.getWindow().getDecorView().getHeight());
    }

    /** The app's clock is the server's: a card's time left counts from the server's now. */
    @Test
    public void currentDateIsTheServersTime() throws Exception {
        // Puts the server clock 3 × 3,600,000 = 10,800,000 ms, that is three hours, ahead of the
        // device.
        Store.get().clockAhead = 3 * 3600000L;
        balance("MBJB", "10.00");
        parked("MBJB", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        // The app's current date must come within 1.5 s of the store's now, so it follows the
        // server and not the device clock.
        waitUntil("the server's time", () -> Math.abs(main.getCurrentDate().getTime() - Store.get().now().getTime()) < 1500);
        // The pattern allows only 10 to 19 minutes left, which holds when time left is counted
        // from the server's now.
        waitUntil("the time left", () -> cards(main).size() == 1
                && text(card(main, 0), R.id.txt_parking_time_left).matches("00:1\\d:\\d\\d"));
    }

    /**
     * A newer version the server marks "H" must be installed: its message cannot be put off and
     * comes instead of the parking options; OK opens the update's address.
     */
    @Test
    public void aCompulsoryUpdateStopsParking() throws Exception {
        // Priority "H" makes the update compulsory.
        serverVersion("2.0", "H");
        balance("MBJB", "10.00");
        // An https handler is registered so that the update's address can be opened.
        canOpen("https");
        MainActivity main = startSignedIn();
        waitUntil("the update message", () -> dialogSaying("Version 2.0 is out.") != null);
        assertTrue(main.forceUpdateApp);
        Dialog message = dialogSaying("Version 2.0 is out.");
        // A compulsory update can't be cancelled and has no negative button to put it off.
        assertFalse(shadowOf(message).isCancelable());
        assertEquals(View.GONE, ((AlertDialog) message).getButton(Dialog.BUTTON_NEGATIVE).getVisibility());

        closeDialogs();
        // With the update forced, the floating button shows the update message again instead of
        // the parking options.
        click(main, R.id.fab);
        assertNotNull(dialogSaying("Version 2.0 is out."));
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // OK starts a view intent for the address held in the app-control record.
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/app", update.getDataString());
    }

    /** Any other priority only offers the update; parking goes on. */
    @Test
    public void anOptionalUpdateCanBePutOff() throws Exception {
        // Any priority other than "H", here "M", only offers the update.
        serverVersion("1.1", "M");
        balance("MBJB", "10.00");
        vehicle("JHB1234");
        parked("MBJB", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        waitUntil("the update message", () -> dialogSaying("Version 1.1 is out.") != null);
        // The negative button puts the update off and leaves forceUpdateApp false, so the parking
        // form can still open.
        pressDialogButton(Dialog.BUTTON_NEGATIVE);
        assertFalse(main.forceUpdateApp);
        openParkingForm(main, true);
    }

    /** A barcode scanned from the reload form goes into its coupon field. */
    @Test
    public void scannedBarcodeFillsTheBoundField() throws Exception {
        balance("MBJB", "10.00");
        parked("MBJB", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        // Camera permission is granted beforehand, so tapping the barcode starts the scan instead
        // of asking for the permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        open(main, R.id.nav_reload);
        settle();
        closeDialogs();
        click(main, R.id.fab);
        ((RadioButton) dialogWith(R.id.radio_coupon).findViewById(R.id.radio_coupon)).setChecked(true);
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        Dialog reload = dialogWith(R.id.img_barcode);
        reload.findViewById(R.id.img_barcode).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scan is started for a result under IntentIntegrator's request code, which is how
        // MainActivity knows to pass the result back as a scan.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "1234567812345678"));
        assertEquals("1234567812345678", text(reload, R.id.txt_coupon));
    }
}
