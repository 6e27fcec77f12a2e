/*
 * Drives two app features through MainActivity. The first is the compound screen: a car number
 * confirmed with the keyboard's Done action fills a list from the back end, and the payment form
 * checks amount and email before it starts a view intent that carries the payment details in its
 * query. The second is the crash handling: a crash on any thread is sent to the back end's
 * crash-report store and, while MainActivity lives, the error screen replaces the current one. The
 * crash tests replace the JVM-wide default uncaught-exception handler and put the saved one back
 * in finally, because every later test shares it.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.ExceptionFragment;

import org.junit.Test;

/**
 * The compound lookup by car number with the hand-off to the mPOS app, and the crash reports.
 */
public class CompoundCrashTest extends ScreenTestBase {

    @Test
    public void looksUpACompoundAndHandsThePaymentToTheMPOSApp() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_mpos);
        RecyclerView compounds = main.findViewById(R.id.recycler_view);
        EditText carNumber = main.findViewById(R.id.txt_compound);
        carNumber.setText("jhb1234");
        // The lookup is sent by the editor's Done action; no button is pressed.
        carNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The request answers on a background thread, so the test polls until one row is laid out.
        waitUntil("the compound", () -> compounds.getChildCount() == 1);
        assertEquals("CP0000001", text(row(compounds, 0), R.id.chk_compound_number));
        // The row shows date and time joined with no separator between them; the assertion pins
        // that exact text.
        assertEquals("2024-01-1510:30:00", text(row(compounds, 0), R.id.txt_compound_time));
        assertEquals("30.00", text(row(compounds, 0), R.id.txt_compound_amount));
        carNumber.setText("XYZ9");
        carNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A car number with no compound empties the list, and the adapter's item count is checked
        // rather than the child views.
        waitUntil("no compound", () -> compounds.getAdapter().getItemCount() == 0);

        // With the amount empty, validation stops on the amount before it looks at the email.
        click(main, R.id.lbl_continue_payment);
        assertEquals("Amount should be greater then zero", message(latestDialog()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        type(main, R.id.txt_amount, "30");
        click(main, R.id.lbl_continue_payment);
        assertEquals("Email address can't be left blank", message(latestDialog()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // No activity may start while a validation dialog is what the click produced.
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.txt_email, EMAIL);
        type(main, R.id.txt_mobile_number, "0123456789");
        click(main, R.id.lbl_continue_payment);
        // Once email and mobile are filled, the click starts the payment intent with no dialog in
        // between.
        Intent payment = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        Uri uri = payment.getData();
        assertEquals("hlbmpos", uri.getScheme());
        assertEquals("payment", uri.getHost());
        // The typed "30" comes back as "30.0", the form a double takes when it is turned into
        // text.
        assertEquals("30.0", uri.getQueryParameter("amount"));
        assertEquals("MYR", uri.getQueryParameter("currency"));
        assertEquals(EMAIL, uri.getQueryParameter("cust_email"));
        assertEquals("0123456789", uri.getQueryParameter("cust_mobile"));
        // The uuid is only required to be a positive number; its value changes from run to run.
        assertTrue(Long.parseLong(uri.getQueryParameter("uuid")) > 0);
    }

    @Test
    public void reportsACrashAndShowsTheErrorScreen() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // record the Throwable it is handed.
        Throwable[] handedOn = new Throwable[1];
        // The platform's own handler, which the app's hands the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            MainActivity main = startSignedIn();
            open(main, R.id.nav_vehicle);
            // The crash happens on a thread of its own, so it reaches the default handler chain
            // instead of failing the test thread; join makes sure it has run.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();

            // The report reaches the back end asynchronously, so the store is polled.
            waitUntil("the crash report", () -> !Store.get().crashReports.isEmpty());
            Map.Entry<String, String> report = Store.get().crashReports.entrySet().iterator().next();
            // The report's name ends with an underscore, the app_version string and ".txt".
            assertTrue(report.getKey(), report.getKey().endsWith("_" + app().getString(R.string.app_version) + ".txt"));
            assertTrue(report.getValue(), report.getValue().contains("java.lang.IllegalStateException: boom"));
            assertTrue(report.getValue(), report.getValue().contains("API Level: 35"));
            // After reporting, the app's handler passes the same Throwable on to the handler
            // installed before sign-in.
            assertEquals("boom", handedOn[0].getMessage());
            waitUntil("the error screen", () -> screen(main) instanceof ExceptionFragment);
            assertEquals(app().getString(R.string.error), main.getTitle().toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A crash once MainActivity is gone (no error screen to show) is still reported. */
    @Test
    public void reportsACrashAfterMainActivityIsGone() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler stops the crash from reaching the test runner's own handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        try {
            // MainActivity goes through pause, stop and destroy, so no error screen can be shown.
            launch().pause().stop().destroy();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("late");
            });
            crashing.start();
            crashing.join();
            // This is checked right after join with no wait, so the test expects the report to be
            // stored before the crashing thread ends.
            assertTrue(Store.get().crashReports.toString(), Store.get().crashReports.toString().contains("IllegalStateException: late"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
