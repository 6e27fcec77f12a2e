package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import my.com.pririvo.backend.BackendServer;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.activity.SignInActivity;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Combo;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.service.RegistrationIntentService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app on Robolectric against the back-end stand-in at the address its string resources
 * name (127.0.0.1:8089), as a user would: typing into fields and pressing buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String EMAIL = "driver@example.com";
    protected static final String PASSWORD = "secret123";

    /** This sandbox's back end: each graphics mode runs in a sandbox of its own, with its own back-end classes. */
    private static Object backend;

    @Before
    public void startBackend() throws Exception {
        // Robolectric sandboxes share the JVM's System class and its properties, so the lock and
        // the property naming the running back end are common to all of them.
        synchronized (System.class) {
            // The port serves one back end: the one whose Store this test fills.
            Object running = System.getProperties().get(BackendServer.class.getName());
            // Start one when this sandbox has none yet, or when the port is held by another
            // sandbox's back end or, after stopBackend, by none.
            if (backend == null || running != backend) {
                if (running != null) {
                    // Called through reflection: a back end from another sandbox is another class
                    // loader's BackendServer and cannot be cast to this one.
                    running.getClass().getMethod("stop").invoke(running);
                }
                backend = BackendServer.start(BackendServer.DEFAULT_PORT, "AppTestsKey16Chr");
                System.getProperties().put(BackendServer.class.getName(), backend);
            }
        }
        // Every test starts from an empty store that holds only the seeded customer.
        Store.reset();
        Store.get().seedCustomer(EMAIL, PASSWORD, "Driver");
        // The app caches its tables in DBHelper's static maps, which outlive each test's fresh database.
        for (String cache : new String[]{"listMap", "mapMap"}) {
            // These are private static fields reached by reflection; if one is renamed, setup
            // fails with NoSuchFieldException.
            Field field = DBHelper.class.getDeclaredField(cache);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    /** Lets the main looper run until the condition holds (requests run on background threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The condition is polled every 20 ms until a 20-second deadline.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs the callbacks that background threads posted, so the condition
            // sees their effect. A null result counts as not yet.
            shadowOf(Looper.getMainLooper()).idle();
            Boolean done = condition.call();
            if (done != null && done) {
                return;
            }
            Thread.sleep(20);
        }
        // Throws an AssertionError naming what never happened.
        fail("Timed out waiting for: " + what);
    }

    /** Lets pending requests answer, for checks that something did not happen. */
    protected static void settle() throws Exception {
        // This waits at least 25 × 20 ms = 500 ms. An answer slower than that would pass a check
        // that it never came.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Stops the back end, as a lost connection does; the next test starts it again. */
    protected static void stopBackend() throws Exception {
        // Removing the property makes the next startBackend see no running back end and start a
        // new one.
        Object running = System.getProperties().remove(BackendServer.class.getName());
        running.getClass().getMethod("stop").invoke(running);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, once one is showing. */
    protected static Dialog latestDialog() throws Exception {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top. */
    protected static void pressDialogButton(int which) throws Exception {
        Dialog dialog = latestDialog();
        // The app shows both the AndroidX and the platform AlertDialog. Any other dialog fails
        // here with ClassCastException.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    protected static String message(Dialog dialog) {
        return text(dialog, android.R.id.message);
    }

    /** The text of the latest toast (the app's toasts have their own layout). */
    protected static String toast() {
        // A toast without a view of its own falls back to its plain text.
        return ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null
                ? ShadowToast.getTextOfLatestToast() : text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    /** The text of the toast shown after the given number of toasts. */
    protected static String toast(int shown) throws Exception {
        // shown is the count taken before the action: with 3 toasts shown, this waits for the
        // fourth.
        waitUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Picks the council, vehicle, zone or combo value with the id from a spinner. */
    protected static void select(Spinner spinner, String id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Items that are not a Council, Vehicle or Zone are taken as Combos; any other type
            // throws ClassCastException.
            String itemId = item instanceof Council ? ((Council) item).getCouncilid()
                    : item instanceof Vehicle ? ((Vehicle) item).getId().getVehicleid()
                    : item instanceof Zone ? ((Zone) item).getId().getZoneid() : ((Combo) item).getValue();
            if (id.equals(itemId)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + id);
    }

    /** Opens the drawer and picks the item, as the user does; gives the screen once it is resumed. */
    protected static Fragment open(MainActivity main, int navigationItemId) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navigationItemId, 0);
        // Waits for resumed, not merely added, so the screen is running before it is used.
        waitUntil("the screen", () -> screen(main) != null && screen(main).isResumed());
        return screen(main);
    }

    /** The screen in MainActivity's placeholder. */
    protected static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_layout_placeholder);
    }

    /** The start: MainActivity, which sends a user with no stored customer to sign in. */
    protected static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Signs in on SignInActivity through its fields and buttons, as the host runs it. */
    protected static ActivityController<SignInActivity> signIn(Intent intent, String email, String password)
            throws Exception {
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, intent).setup();
        SignInActivity signIn = controller.get();
        type(signIn, R.id.txt_email_sign_in, email);
        type(signIn, R.id.txt_password_sign_in, password);
        click(signIn, R.id.btn_sign_in);
        pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        return controller;
    }

    /** The sign-in MainActivity asked for (with no stored customer). */
    protected static Intent signInAsked(Activity main) {
        // Taking the started activity consumes it; a second call gives the one started after it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The whole start as a user goes through it: MainActivity, sign-in with the seeded customer,
     * the token registration service the sign-in starts, and the result back to MainActivity.
     */
    protected static MainActivity startSignedIn() throws Exception {
        MainActivity main = launch().get();
        Intent intent = signInAsked(main);
        signedIn(main, intent, signIn(intent, EMAIL, PASSWORD).get());
        // Cleared so that a later getNextStartedActivity in the test sees only what happens after
        // sign-in.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** After the sign-in pressed: the registration service run as the host runs it, the result back to main. */
    protected static void signedIn(MainActivity main, Intent request, SignInActivity signIn) throws Exception {
        waitUntil("the registration service", () -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // Runs the service here with flags 0 and start id 1, since Robolectric does not run
        // started services by itself.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        // The token registration's answer stores the customer again; it is waited for, so that a
        // sign-out which follows is not undone by it.
        String token = FirebaseInstanceId.getInstance().getToken("", "FCM");
        // Compares the token the service got with the one read back from the stored customer.
        waitUntil("the token registered", () -> token.equals(DBHelper.getCustomer(app(), true).getToken()));
        // The sign-in's result code and intent are final only once it is finishing.
        waitUntil("sign-in to finish", signIn::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }
}
