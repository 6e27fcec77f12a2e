/*
 * Drives the profile screen, the change-password dialog, sign-out and the settings screen on a
 * signed-in MainActivity reached through its drawer. After each action the tests check both sides:
 * the back end's Customer in Store, and the device's copy in DBHelper or PreferenceUtil. Results
 * that arrive from the server are awaited through toasts with waitUntil, while checks on the
 * dialog or a switch that change at once are asserted directly.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.fragments.ParkingListFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

import org.junit.Test;

/**
 * The profile (details and password), signing out, and the settings.
 */
public class ProfileSettingsTest extends ScreenTestBase {

    /**
     * Fills the three password fields in the order current, new, repeat, on whichever dialog is
     * passed; a dialog without these ids makes the cast or setText throw.
     */
    private static void fillPasswords(Dialog dialog, String current, String newPassword, String again) {
        ((EditText) dialog.findViewById(R.id.txt_curr_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.txt_new_password)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.txt_new_password_2)).setText(again);
    }

    @Test
    public void updatesTheProfileAndChangesThePassword() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_user);
        EditText name = main.findViewById(R.id.txt_name);
        // Waits until the field shows the stored name, so the edits below begin from the loaded
        // profile and not from an empty field.
        waitUntil("the stored customer shown", () -> "Driver".equals(name.getText().toString()));
        assertEquals(EMAIL, text(main, R.id.txt_email));

        name.setText("Dana Driver");
        type(main, R.id.txt_mobile_number, "0123456789");
        click(main, R.id.lbl_update_info);
        waitUntil("the update", () -> toasted(app().getString(R.string.info_update)));
        // The password checks later in this test read this same reference, so they pass only if
        // the back end changes this Customer object in place.
        Customer onServer = Store.get().customerByEmail(EMAIL);
        assertEquals("Dana Driver", onServer.getCustname());
        assertEquals("0123456789", onServer.getMobilenum());
        // The device's stored customer must carry the new name too, not just the server's.
        assertEquals("Dana Driver", DBHelper.getCustomer(app(), true).getCustname());

        // The dialog keeps new passwords that differ; the server refuses a wrong current one (C0009).
        click(main, R.id.lbl_change_password);
        Dialog dialog = latestDialog();
        fillPasswords(dialog, "wrong", "newpass1", "newpass2");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Different new passwords are caught on the device: the toast appears at once and the
        // dialog stays open, which lets the next call refill the same dialog.
        assertTrue(toasted(app().getString(R.string.err_password_not_match)));
        assertTrue(dialog.isShowing());
        // Matching new passwords now reach the server, which refuses them because the current
        // password is wrong, so the stored password stays PASSWORD.
        fillPasswords(dialog, "wrong", "newpass1", "newpass1");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> toasted(app().getString(R.string.unable_change_password)));
        assertEquals(PASSWORD, onServer.getPwd());

        click(main, R.id.lbl_change_password);
        fillPasswords(latestDialog(), PASSWORD, "newpass1", "newpass1");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the change", () -> toasted(app().getString(R.string.password_change)));
        assertEquals("newpass1", onServer.getPwd());
        // The device keeps the new password to sign in again by itself.
        assertEquals("newpass1", DBHelper.getCustomer(app(), true).getPwd());
    }

    /** With no connection the password change is told to have failed. */
    @Test
    public void passwordNotChangedWithNoConnection() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_user);
        // The back end stops after the profile has opened, so only the password request meets no
        // connection, and it reports the same toast as a refusal.
        stopBackend();
        click(main, R.id.lbl_change_password);
        fillPasswords(latestDialog(), PASSWORD, "newpass1", "newpass1");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the failure", () -> toasted(app().getString(R.string.unable_change_password)));
    }

    @Test
    public void signsOutOnTheServerAndTheDevice() throws Exception {
        MainActivity main = startSignedIn();
        // signOut runs on its own thread while the test thread polls until MainActivity asks for
        // the sign-in screen.
        new Thread(main::signOut).start();
        waitUntil("sign-in asked for", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent signIn = signInAsked(main);
        assertNull(DBHelper.getCustomer(app(), true));

        // The server has ended the session: a request is refused, and with no customer stored the
        // app cannot sign in again by itself.
        CommHelper.customerModule.getCustomerAccountBalance(new ModuleResponseHandler<CustomerAccountList>() {
            @Override
            public void handle(CustomerAccountList balances, Exception e) {
                // Any answer to this request fails the test; only the refusal toast below may
                // follow.
                throw new AssertionError("answered after sign-out: " + balances);
            }
        });
        waitUntil("the refusal", () -> toasted("Unable to sign-in. Please try again."));

        // Signing in again brings the user back to the home screen.
        signedIn(main, signIn, signIn(signIn, EMAIL, PASSWORD).get());
        // Passing means the home list, ParkingListFragment, is on screen and the customer is
        // stored on the device again.
        waitUntil("the home screen", () -> screen(main) instanceof ParkingListFragment);
        assertEquals(EMAIL, DBHelper.getCustomer(app(), true).getEmail());
    }

    @Test
    public void savesTheSettingsAndReadsThemBack() throws Exception {
        // Set before the start so the screen must read them back; no switch touches the 12
        // pre-notify minutes, and both checks below expect that value to be kept.
        PreferenceUtil.setPreNotifyMinutes(app(), 12);
        PreferenceUtil.setEnableGps(app(), true);
        MainActivity main = startSignedIn();
        open(main, R.id.nav_settings);
        SwitchCompat notification = main.findViewById(R.id.swt_notification);
        SwitchCompat sound = main.findViewById(R.id.swt_sound);
        SwitchCompat vibrate = main.findViewById(R.id.swt_vib);
        SwitchCompat gps = main.findViewById(R.id.swt_gps);
        assertTrue(gps.isChecked());
        assertFalse(notification.isChecked());
        // While notifications are off, the sound switch stays disabled; turning notifications on
        // enables it.
        assertFalse(sound.isEnabled());

        notification.setChecked(true);
        assertTrue(sound.isEnabled());
        sound.setChecked(true);
        vibrate.setChecked(true);
        gps.setChecked(false);
        // Leaves the settings screen before reading the preferences back.
        open(main, R.id.nav_user);
        assertTrue(PreferenceUtil.getShowNotification(app()));
        assertTrue(PreferenceUtil.getPlaySound(app()));
        assertTrue(PreferenceUtil.getDoVibrate(app()));
        assertFalse(PreferenceUtil.getEnableGps(app()));
        assertEquals(12, PreferenceUtil.getPreNotifyMinutes(app()));

        open(main, R.id.nav_settings);
        // Reopening builds new views, so the switches must be looked up again.
        notification = main.findViewById(R.id.swt_notification);
        sound = main.findViewById(R.id.swt_sound);
        assertTrue(notification.isChecked());
        assertTrue(sound.isChecked());
        assertTrue(((SwitchCompat) main.findViewById(R.id.swt_vib)).isChecked());
        assertFalse(((SwitchCompat) main.findViewById(R.id.swt_gps)).isChecked());

        // Notifications off take sound and vibration with them.
        notification.setChecked(false);
        // Turning notifications off also unchecks and disables sound, and the preferences below
        // show vibration cleared as well.
        assertFalse(sound.isChecked());
        assertFalse(sound.isEnabled());
        open(main, R.id.nav_user);
        assertFalse(PreferenceUtil.getShowNotification(app()));
        assertFalse(PreferenceUtil.getPlaySound(app()));
        assertFalse(PreferenceUtil.getDoVibrate(app()));
        assertEquals(12, PreferenceUtil.getPreNotifyMinutes(app()));
    }
}
