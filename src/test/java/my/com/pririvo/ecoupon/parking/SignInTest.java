/*
 * Drives the sign-in screen with Robolectric as a user would. Each test types into fields, clicks
 * buttons and presses dialog buttons, then checks toasts, dialogs, the local database through
 * DBHelper and the in-memory back end through Store. The private helpers at the end fill the
 * sign-up and forgot-password forms and return how many dialogs were shown before the final press.
 * nextAlert uses that count to look only at later dialogs, skipping ones that are not alerts. Two
 * tests change process-wide static state (GoogleApiAvailability.result and Build.VERSION.SDK_INT)
 * and set it to fixed values again in a finally block.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.activity.SignInActivity;
import my.com.pririvo.ecoupon.parking.fragments.ParkingListFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** The start, sign-in, sign-up and forgot password, typed and pressed as a user does. */
public class SignInTest extends AppTestBase {

    /** A new install: the app's cache of the stored customer outlives a test in the shared sandbox. */
    @Test
    public void startSignsInAndStoresTheLists() throws Exception {
        MainActivity main = startSignedIn();
        settle();

        assertFalse(main.isFinishing());
        // The parking list fragment, found by its tag, must be attached, which shows the main
        // screen was reached after sign-in.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ParkingListFragment.FRAGMENT_NAME).isAdded());
        assertEquals(EMAIL, DBHelper.getCustomer(main, true).getEmail());
        // Each council is flattened to "id name", so the whole list, order included, is compared
        // as one string.
        List<String> councils = new ArrayList<>();
        for (Council council : DBHelper.getCouncilList(main, true)) {
            councils.add(council.getCouncilid() + " " + council.getCouncilname());
        }
        assertEquals("[MBJB Riverton City Council, MPKU Lakeside Municipal Council]", councils.toString());
        // Zones, colours and vehicle makers go into one list so that a single assertion checks all
        // three stored lists and their order. Colours and makers appear as value=text.
        List<String> texts = new ArrayList<>();
        for (Zone zone : DBHelper.getZoneList(main, true)) {
            texts.add(zone.getZonename());
        }
        for (Color color : DBHelper.getColorList(main, true)) {
            texts.add(color.getValue() + "=" + color.getText());
        }
        for (VehicleMaker maker : DBHelper.getVehicleMakerList(main, true)) {
            texts.add(maker.getValue() + "=" + maker.getText());
        }
        assertEquals("[City Centre, Harbour Front, Lakeside Town, BLK=Black, WHT=White, SLV=Silver, RED=Red,"
                + " PRO=Proton, PER=Perodua, TOY=Toyota, HON=Honda]", texts.toString());
        // The start must also have left a push token on the back end's record for this customer.
        assertNotNull("push token registered", Store.get().customerByEmail(EMAIL).getToken());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        SignInActivity signIn = openSignIn();
        TabLayout tabs = signIn.findViewById(R.id.sliding_tabs);
        // Sign-In must be the tab selected when the screen opens.
        assertEquals("Sign-In", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());

        type(signIn, R.id.txt_email_sign_in, EMAIL);
        // Only the email is filled, so the click is refused with an alert. nextAlert(0) searches
        // every dialog shown so far.
        click(signIn, R.id.btn_sign_in);
        assertEquals("All fields must be populated.", message(nextAlert(0)));

        type(signIn, R.id.txt_password_sign_in, "wrong");
        click(signIn, R.id.btn_sign_in);
        // A dialog's positive button is pressed before the answer comes back. The refusal leaves
        // the activity open and no customer in the local database.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Incorrect Email/Password", toast(0));
        assertFalse(signIn.isFinishing());
        assertNull(DBHelper.getCustomer(signIn, true));
    }

    @Test
    public void signUpThenSignInOnceTheEmailIsVerified() throws Exception {
        SignInActivity signIn = openSignIn();
        // signUp returns the number of dialogs that existed before its confirming press, so the
        // welcome alert is searched for only among dialogs shown after that.
        Dialog welcome = nextAlert(signUp(signIn, "new@example.com", "secret9", "secret9"));
        assertTrue(message(welcome).startsWith("Welcome! you have signed up successfully."));
        Customer added = Store.get().customerByEmail("new@example.com");
        assertEquals("New Driver 0123456789", added.getCustname() + " " + added.getMobilenum());
        // A successful sign-up clears the form's email field.
        assertEquals("", text(signIn, R.id.txt_email));
        welcome.dismiss();

        type(signIn, R.id.txt_email_sign_in, "new@example.com");
        type(signIn, R.id.txt_password_sign_in, "secret9");
        click(signIn, R.id.btn_sign_in);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The right password with an unverified email is refused with the inactive message.
        assertEquals("Account inactive.\nPlease check your inbox/spam.", toast(0));

        // Verifying on the back end lets the same filled-in form succeed on the next click without
        // retyping.
        Store.get().verifyEmail("new@example.com");
        click(signIn, R.id.btn_sign_in);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Success shows as a started service, then as RESULT_OK on the sign-in activity and the
        // customer stored locally.
        waitUntil("the registration service", () -> shadowOf(app()).peekNextStartedService() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("new@example.com", DBHelper.getCustomer(signIn, true).getEmail());
    }

    @Test
    public void signUpRefusesDifferentPasswordsAndATakenEmail() throws Exception {
        SignInActivity signIn = openSignIn();
        // Mismatched passwords are refused with a toast. The second attempt uses the already
        // seeded EMAIL and is refused as taken.
        signUp(signIn, "other@example.com", "secret9", "secret8");
        assertEquals("Passwords don't match.", toast(0));

        signUp(signIn, EMAIL, "secret9", "secret9");
        assertEquals("Email address already signed-up.", toast(1));
        // Neither attempt added a customer, so the back end still holds a single one.
        assertEquals(1, Store.get().customers.size());
    }

    @Test
    public void forgotPasswordForAnUnknownAndAKnownEmail() throws Exception {
        SignInActivity signIn = openSignIn();
        forgotPassword(signIn, "nobody@example.com");
        assertEquals("Email doesn't exist.", toast(0));

        Dialog sent = nextAlert(forgotPassword(signIn, EMAIL));
        assertTrue(message(sent).startsWith("We sent you a link to reset your password."));
    }

    @Test
    public void signInOfAClosedAccountEndsTheWaitWithAMessage() throws Exception {
        // Marking the seeded customer's id as closed on the back end makes the next sign-in fail.
        Store.get().closedCustomers.add(Store.get().customerByEmail(EMAIL).getCustid());
        signIn(signInAsked(launch().get()), EMAIL, PASSWORD);
        assertEquals("Unable to sign-in. Please try again.", toast(0));
        // The latest dialog, the wait shown during sign-in, must no longer be showing once the
        // failure message appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Play services needing an update: no token, but the sign-in still ends. */
    @Test
    public void signInWithoutPlayServicesStillFinishes() throws Exception {
        // This static field chooses the result that Play services report. It is process-wide, so
        // finally sets SUCCESS again.
        GoogleApiAvailability.result = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        try {
            SignInActivity signIn = signIn(signInAsked(launch().get()), EMAIL, PASSWORD).get();
            waitUntil("sign-in to finish", signIn::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        } finally {
            GoogleApiAvailability.result = ConnectionResult.SUCCESS;
        }
    }

    /** On Android 6 to 9 the sign-in asks for the phone permission; once granted, the device's numbers go. */
    @Test
    public void signInSendsTheDeviceOnceThePhonePermissionIsGranted() throws Exception {
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.txt_email_sign_in, EMAIL);
        type(signIn, R.id.txt_password_sign_in, PASSWORD);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setImei("356938035643809");
        phone.setSimSerialNumber("8960012345678901234");
        // SDK_INT is forced to 28 so the sign-in takes the runtime phone-permission path. It is
        // set to 35 in finally even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(signIn, R.id.btn_sign_in);
            // Robolectric records the request. Granting it and then passing the result to the
            // activity stands in for the user agreeing.
            ShadowActivity.PermissionsRequest asked = shadowOf(signIn).getLastRequestedPermission();
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            signIn.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The SIM serial reaches the back end asynchronously, so the test waits for it before
        // checking the IMEI sent with it.
        waitUntil("the device", () -> "8960012345678901234".equals(Store.get().customerByEmail(EMAIL).getSimnum()));
        assertEquals("356938035643809", Store.get().customerByEmail(EMAIL).getImeinum());
    }

    /** The start with no stored customer, which sends the user to sign in. */
    private static SignInActivity openSignIn() {
        // signInAsked gives the Intent the launched activity used to ask for sign-in. That Intent
        // builds and sets up the SignInActivity.
        return Robolectric.buildActivity(SignInActivity.class, signInAsked(launch().get())).setup().get();
    }

    /** Fills in the sign-up form and confirms; gives the number of dialogs shown before the answer. */
    private static int signUp(SignInActivity signIn, String email, String password, String password2)
            throws Exception {
        type(signIn, R.id.txt_name, "New Driver");
        type(signIn, R.id.txt_email, email);
        type(signIn, R.id.txt_mobile_number, "0123456789");
        type(signIn, R.id.txt_password, password);
        type(signIn, R.id.txt_password_2, password2);
        click(signIn, R.id.btn_sign_up);
        // The count is taken before the press, so any dialog caused by the answer has an index at
        // or past it.
        return pressLatestDialog();
    }

    /** Types the email into the forgot password dialog and sends it; gives the dialogs shown before the answer. */
    private static int forgotPassword(SignInActivity signIn, String email) throws Exception {
        // The label opens a dialog, and the email field is looked up inside that dialog, not in
        // the activity.
        click(signIn, R.id.lbl_forgot_password);
        ((EditText) latestDialog().findViewById(R.id.txt_email)).setText(email);
        return pressLatestDialog();
    }

    /** Presses OK on the dialog on top; gives the number of dialogs shown before. */
    private static int pressLatestDialog() throws Exception {
        // Counted before pressing. For example, with 3 dialogs shown this returns 3, and any
        // dialog the press leads to sits at index 3 or later.
        int shown = ShadowDialog.getShownDialogs().size();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        return shown;
    }

    /** The first alert (not a progress dialog) shown after the given number of dialogs. */
    private static Dialog nextAlert(int shown) throws Exception {
        // The alert may only appear after background work, so the test polls until one exists,
        // then looks it up again to return it.
        waitUntil("an alert", () -> alertAfter(shown) != null);
        return alertAfter(shown);
    }

    private static Dialog alertAfter(int shown) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs from index shown onward are scanned, and the first AlertDialog among them
        // is returned; other Dialog types are passed over.
        for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
            if (dialog instanceof AlertDialog) {
                return dialog;
            }
        }
        return null;
    }
}
