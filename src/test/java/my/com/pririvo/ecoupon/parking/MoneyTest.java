/*
 * Exercises the money screens end to end after sign-in: the accounts list, reload history,
 * e-coupon and card reloads, the home list's top-up, transfers between customers and the emailed
 * statement. Each test seeds the back-end store directly, drives the UI through the drawer,
 * dialogs and buttons, and then checks both what the screens show and the balances the store now
 * holds. Card payments go through a MOLPayActivity that runGateway builds. A run with no
 * MOLPayActivity.payNext() before it reports failure, as the first run in each card test shows.
 * Most helpers take a snapshot of the toast count or the latest dialog before a click and then
 * wait for something newer.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;
import com.molpay.molpayxdk.MOLPayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.AccountFragment;
import my.com.pririvo.ecoupon.parking.fragments.ParkingListFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Combo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 5's jobs from the app's start: accounts, reload history, reloads by e-coupon and by card,
 * the home list's top-up, transfer and the monthly statement.
 */
public class MoneyTest extends AppTestBase {
    /**
     * A second customer who receives transfers.
     */
    private static final String FRIEND = "friend@example.com";

    @Test
    public void accountsShowTheBalanceOfEachCouncil() throws Exception {
        // Balances of 12.50 and 3 are shown with two decimals, as "RM 12.50" and "RM 3.00", in
        // council order MBJB then MPKU.
        account(EMAIL, "MBJB").setBalamt(new BigDecimal("12.50"));
        account(EMAIL, "MPKU").setBalamt(new BigDecimal("3"));
        MainActivity main = startSignedIn();

        Fragment accounts = open(main, R.id.nav_account);
        assertEquals("[RM 12.50, RM 3.00]", rows(accounts, 2, R.id.txt_balance).toString());
    }

    /** Tapping a council's account opens the parking form with that council picked. */
    @Test
    public void tappingAnAccountOpensTheParkingFormForItsCouncil() throws Exception {
        MainActivity main = startSignedIn();
        Fragment accounts = open(main, R.id.nav_account);
        // Waits for both rows, so the view holder at position 1 exists before it is tapped.
        rows(accounts, 2, R.id.txt_balance);
        RecyclerView list = accounts.getView().findViewById(R.id.recycler_view);
        // Position 1 is the MPKU account.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rel_layout).performClick();
        // The parking form's create button shows that the form has opened.
        waitUntil("the parking form", () -> main.findViewById(R.id.fab_create_parking) != null);
        assertEquals("MPKU", ((Council) ((Spinner) main.findViewById(R.id.spr_council)).getSelectedItem()).getCouncilid());
    }

    @Test
    public void reloadHistoryNewestFirst() throws Exception {
        List<ReloadBean> reloads = Store.get().listOf(Store.get().reloads, Store.get().customerByEmail(EMAIL));
        // Dated January, March and February 2024, these rows should list newest first as N
        // (March), G (February), R (January). A null channel shows as "(unknown)", doctype N reads
        // "New", and G and R both read "Success".
        reloads.add(reload("R", "MBJB", "1111222233334444", "E-COUPON", "5", 2024, 1));
        reloads.add(reload("N", "MBJB", "OR1", null, "30", 2024, 3));
        reloads.add(reload("G", "MPKU", "TX9", "fpx", "20", 2024, 2));
        MainActivity main = startSignedIn();

        Fragment list = open(main, R.id.nav_reload);
        assertEquals("[OR1 (unknown), TX9 (fpx), 1111222233334444 (E-COUPON)]",
                rows(list, 3, R.id.txt_coupon_number).toString());
        assertEquals("[RM 30.00, RM 20.00, RM 5.00]", rows(list, 3, R.id.txt_duration).toString());
        assertEquals("[New, Success, Success]", rows(list, 3, R.id.txt_status).toString());
    }

    /** Made again (as on rotation), the reload screen keeps the history it showed. */
    @Test
    public void reloadHistoryStaysWhenTheActivityIsMadeAgain() throws Exception {
        Store.get().listOf(Store.get().reloads, Store.get().customerByEmail(EMAIL))
                .add(reload("N", "MBJB", "OR1", null, "30", 2024, 3));
        // The activity is driven through its controller so that it can be recreated afterwards.
        ActivityController<MainActivity> controller = launch();
        Intent intent = signInAsked(controller.get());
        signedIn(controller.get(), intent, signIn(intent, EMAIL, PASSWORD).get());
        rows(open(controller.get(), R.id.nav_reload), 1, R.id.txt_coupon_number);
        // recreate destroys the activity and builds it again, as a configuration change does, and
        // the fragment that comes back must still hold the row.
        controller.recreate();
        assertEquals("[OR1 (unknown)]", rows(screen(controller.get()), 1, R.id.txt_coupon_number).toString());
    }

    @Test
    public void couponScannedCreditsTheCouncilOnce() throws Exception {
        String coupon = Store.get().issueCoupon("MPKU", new BigDecimal("10"), true);
        MainActivity main = startSignedIn();
        Fragment list = open(main, R.id.nav_reload);

        // Opens the reload dialog by coupon with MPKU picked.
        Dialog dialog = reloadDialog(main, R.id.radio_coupon, "MPKU");
        // Granted before the tap, so the scan starts directly; theBarcodeAsksForTheCameraFirst
        // covers the case without it.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        dialog.findViewById(R.id.img_barcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intents.Scan.ACTION, scan.intent.getAction());
        // The scan result goes back through MainActivity and ends up in the dialog's coupon field.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, coupon));
        assertEquals(coupon, text(dialog, R.id.txt_coupon));

        // The toast count is taken before the press, so toast(toasts) waits for the answer's toast
        // and not an older one.
        int toasts = ShadowToast.shownToastCount();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("RM 10.00 reloaded to council MPKU", toast(toasts));
        // A successful reload closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("10.00", balance(EMAIL, "MPKU"));
        // The history gains one row, showing the coupon and the E-COUPON channel.
        assertEquals("[" + coupon + " (E-COUPON)]", rows(list, 1, R.id.txt_coupon_number).toString());
        assertTrue(sliderText(main, R.id.txt_latest_reload).startsWith("Reload: RM 10.00, "));

        dialog = reloadDialog(main, R.id.radio_coupon, "MPKU");
        // The used coupon is typed into a fresh dialog, this time without scanning.
        type(dialog, coupon);
        toasts = ShadowToast.shownToastCount();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The coupon has already been used.", toast(toasts));
        // The refused second use leaves the balance at 10.00.
        assertEquals("10.00", balance(EMAIL, "MPKU"));
    }

    /** The first tap on the barcode asks for the camera. */
    @Test
    public void theBarcodeAsksForTheCameraFirst() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_reload);
        reloadDialog(main, R.id.radio_coupon, "MPKU").findViewById(R.id.img_barcode).performClick();
        // Without the camera permission, the tap asks for it under request code 1001 and does not
        // start a scan.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void couponOfWrongLengthUnsoldOrOtherCouncilIsRefused() throws Exception {
        String unsold = Store.get().issueCoupon("MBJB", new BigDecimal("10"), false);
        String otherCouncil = Store.get().issueCoupon("MPKU", new BigDecimal("10"), true);
        MainActivity main = startSignedIn();
        open(main, R.id.nav_reload);
        Dialog dialog = reloadDialog(main, R.id.radio_coupon, "MBJB");

        // Dropping the first character leaves 15 characters, and the app refuses that without
        // sending anything.
        type(dialog, otherCouncil.substring(1));
        int toasts = ShadowToast.shownToastCount();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid e-coupon. Check the 16-character number.", toast(toasts));
        // The reload dialog is still the latest one, so no progress dialog was shown.
        assertTrue("no progress: nothing was sent", ShadowDialog.getLatestDialog() == dialog);

        // Coupons of the right length that are unsold or belong to another council are refused by
        // the server with the same message; a new reload dialog is opened for each next try.
        for (String coupon : new String[] {unsold, otherCouncil}) {
            type(dialog, coupon);
            toasts = ShadowToast.shownToastCount();
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(coupon, "Invalid e-coupon. Check the 16-character number.", toast(toasts));
            dialog = reloadDialog(main, R.id.radio_coupon, "MBJB");
        }
        assertEquals("0.00", balance(EMAIL, "MBJB"));
        assertEquals("0.00", balance(EMAIL, "MPKU"));
        // The other council's coupon stays unused, so the refusal did not consume it.
        assertFalse(Store.get().coupons.get(otherCouncil).used);
    }

    @Test
    public void cardReloadReportsEachResultToTheServer() throws Exception {
        MainActivity main = startSignedIn();
        Fragment list = open(main, R.id.nav_reload);

        // The first card run fails: the order stays at doctype "N" and nothing is credited.
        Dialog alert = cardFromReloadScreen(main, "MPKU", "30.00");
        assertEquals("The transaction failed.", message(alert));
        assertEquals("0.00", balance(EMAIL, "MPKU"));
        assertEquals("N", orders().get(0).getDoctype());

        // payNext makes the next gateway run succeed; the earlier failure alert is dismissed
        // before retrying.
        MOLPayActivity.payNext();
        alert.dismiss();
        alert = cardFromReloadScreen(main, "MPKU", "30.00");
        assertEquals("Online payment of RM 30.00 has been added to your parking account.", message(alert));
        assertEquals("30.00", balance(EMAIL, "MPKU"));
        // The second order is reported as "G", meaning paid, and 30.00 is credited.
        assertEquals("G", orders().get(1).getDoctype());
        // The list is newest first: the paid order shows its transaction id and the failed one its
        // order id, both with channel "multi", as in [transid of order 1 (multi), orderid of order
        // 0 (multi)].
        assertEquals("[" + orders().get(1).getTransid() + " (multi), " + orders().get(0).getOrderid() + " (multi)]",
                rows(list, 2, R.id.txt_coupon_number).toString());
        assertEquals("[Success, New]", rows(list, 2, R.id.txt_status).toString());
        assertTrue(sliderText(main, R.id.txt_latest_reload).startsWith("Reload: RM 30.00, "));
    }

    @Test
    public void homeTopUpReportsTheResultAndShowsTheBalance() throws Exception {
        MainActivity main = startSignedIn();
        waitUntil("the home list", () -> main.getSupportFragmentManager()
                .findFragmentByTag(ParkingListFragment.FRAGMENT_NAME) != null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(ParkingListFragment.FRAGMENT_NAME);
        TextView balance = home.getView().findViewById(R.id.tv_bal_amt);
        // Before the top-up the home list shows RM 0.00.
        waitUntil("the balance", () -> "RM 0.00".equals(balance.getText().toString()));

        // The top-up dialog is sent with the values it opens with, which are RM 20.00 for the
        // first council, MBJB.
        Dialog alert = cardFromHome(main, home);
        assertEquals("The transaction failed.", message(alert));
        assertEquals("N", orders().get(0).getDoctype());

        MOLPayActivity.payNext();
        alert = cardFromHome(main, home);
        assertEquals("Online payment of RM 20.00 has been added to your parking account.", message(alert));
        assertEquals("20.00", balance(EMAIL, "MBJB"));
        waitUntil("the new balance", () -> "RM 20.00".equals(balance.getText().toString()));
        // The payment alert stays on top, so no low-balance prompt has opened over it.
        assertTrue("no low-balance prompt over the result", ShadowDialog.getLatestDialog() == alert);
    }

    @Test
    public void transferMovesCreditToAnotherCustomer() throws Exception {
        Store.get().seedCustomer(FRIEND, "secret456", "Friend");
        account(EMAIL, "MBJB").setBalamt(new BigDecimal("50"));
        MainActivity main = startSignedIn();
        Fragment transfer = open(main, R.id.nav_transfer);
        // Waits until the screen has loaded the balance, because the app checks amounts against
        // it.
        waitUntil("the balance", () -> "RM 50.00".equals(text(main, R.id.txt_current_balance)));

        type(main, R.id.txt_input_email, FRIEND);
        type(main, R.id.txt_input_amount, "20");
        // The dialog showing before the click is kept, so nextAlert waits for the confirmation
        // that follows it.
        Dialog home = ShadowDialog.getLatestDialog();
        click(main, R.id.lbl_transfer_button);
        Dialog confirm = nextAlert(home);
        // The confirmation repeats the amount as typed, "RM 20", without formatting it to two
        // decimals.
        assertEquals("Are you sure to transfer RM 20 to " + FRIEND + " ?", message(confirm));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog done = nextAlert(confirm);
        assertEquals("Transfer successful.", message(done));
        // 50 − 20 leaves 30.00 for the sender and gives 20.00 to the friend.
        assertEquals("30.00", balance(EMAIL, "MBJB"));
        assertEquals("20.00", balance(FRIEND, "MBJB"));

        // OK closes the transfer screen and returns to the accounts list, which shows MBJB at
        // 30.00 and MPKU at 0.00.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(transfer.isAdded());
        Fragment accounts = main.getSupportFragmentManager().findFragmentByTag(AccountFragment.FRAGMENT_NAME);
        assertEquals("[RM 30.00, RM 0.00]", rows(accounts, 2, R.id.txt_balance).toString());
    }

    @Test
    public void transferIsRefusedOverTheBalanceAndToAnUnknownOrInactiveEmail() throws Exception {
        // A customer who has only an email, added without seeding; the server answers transfers to
        // them with the inactive message.
        Customer inactive = new Customer();
        inactive.setEmail("new@example.com");
        Store.get().addCustomer(inactive);
        Store.get().seedCustomer(FRIEND, "secret456", "Friend");
        account(EMAIL, "MBJB").setBalamt(new BigDecimal("50"));
        MainActivity main = startSignedIn();
        open(main, R.id.nav_transfer);
        waitUntil("the balance", () -> "RM 50.00".equals(text(main, R.id.txt_current_balance)));

        // 50.01 is over the 50.00 shown, so the transfer is refused locally without a
        // confirmation.
        assertEquals("Your balance is not enough.", transfer(main, FRIEND, "50.01"));
        assertEquals("Email does not exist.", transfer(main, "nobody@example.com", "5"));
        assertEquals("The account is inactive.", transfer(main, "new@example.com", "5"));
        // An amount of "." counts as zero and is refused.
        assertEquals("The amount must be more than zero.", transfer(main, FRIEND, "."));

        // The balance fell on the server after the screen showed it: the server refuses.
        account(EMAIL, "MBJB").setBalamt(new BigDecimal("10"));
        type(main, R.id.txt_input_email, FRIEND);
        type(main, R.id.txt_input_amount, "20");
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.lbl_transfer_button);
        // The screen still shows RM 50.00, so the confirmation appears and the server does the
        // refusing after OK.
        nextAlert(before);
        int toasts = ShadowToast.shownToastCount();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Transfer failed. Please try again.", toast(toasts));
        // Both balances are unchanged by the refused transfer.
        assertEquals("10.00", balance(EMAIL, "MBJB"));
        assertEquals("0.00", balance(FRIEND, "MBJB"));
    }

    /**
     * With no connection: a failed transfer and a failed email check are told, and with the
     * balance not loaded a transfer is refused.
     */
    @Test
    public void transferWithNoConnectionIsRefused() throws Exception {
        Store.get().seedCustomer(FRIEND, "secret456", "Friend");
        account(EMAIL, "MBJB").setBalamt(new BigDecimal("50"));
        MainActivity main = startSignedIn();
        open(main, R.id.nav_transfer);
        waitUntil("the balance", () -> "RM 50.00".equals(text(main, R.id.txt_current_balance)));
        type(main, R.id.txt_input_email, FRIEND);
        type(main, R.id.txt_input_amount, "20");
        Dialog home = ShadowDialog.getLatestDialog();
        click(main, R.id.lbl_transfer_button);
        nextAlert(home);
        // The back end stops after the confirmation opens and before OK is pressed, so the
        // transfer request itself fails.
        stopBackend();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // toast() is polled directly, because no count was taken before the press.
        waitUntil("the failed transfer", () -> "Transfer failed. Please try again.".equals(toast()));

        // A new transfer fails at the email check with the connection message.
        assertEquals("Unable to reach the server.", transfer(main, FRIEND, "20"));
        // Opened again with no connection, the screen has no balance loaded, and any amount is
        // then over it.
        open(main, R.id.nav_transfer);
        settle();
        assertEquals("Your balance is not enough.", transfer(main, FRIEND, "20"));
    }

    /** Left before the statement's answer arrives, the answer is still told. */
    @Test
    public void statementAnswerIsToldAfterTheScreenIsLeft() throws Exception {
        // One activity dated now gives the statement screen exactly one year.
        Store.get().listOf(Store.get().activity, Store.get().customerByEmail(EMAIL)).add(new Date());
        MainActivity main = startSignedIn();
        open(main, R.id.nav_statement);
        waitUntil("the year", () -> ((Spinner) main.findViewById(R.id.spr_year_statement)).getCount() == 1);
        ((Spinner) main.findViewById(R.id.spr_month_statement)).setSelection(Calendar.getInstance().get(Calendar.MONTH));
        click(main, R.id.lbl_email_statement);
        Dialog progress;
        synchronized (Store.class) {    // the server answers once the accounts are open
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The progress dialog is taken while the server's answer is held back; it serves as
            // the reference point for nextAlert.
            progress = ShadowDialog.getLatestDialog();
            open(main, R.id.nav_account);
        }
        // Once the accounts screen is open the lock is released, and the answer still shows its
        // alert although the statement screen is gone.
        assertEquals("The statement will be emailed to you shortly.", message(nextAlert(progress)));
    }

    @Test
    public void statementIsEmailedForTheYearAndMonthPicked() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_statement);
        settle();
        Dialog home = ShadowDialog.getLatestDialog();
        click(main, R.id.lbl_email_statement);
        // With no activity, the app tells the user there is no statement straight away, without
        // asking for a confirmation.
        assertEquals("No statement available.", message(nextAlert(home)));

        Calendar now = Calendar.getInstance();
        Calendar past = Calendar.getInstance();
        // A past activity on 10 March 2023 at 09:00 gives a second year.
        past.set(2023, Calendar.MARCH, 10, 9, 0, 0);
        List<Date> activity = Store.get().listOf(Store.get().activity, Store.get().customerByEmail(EMAIL));
        activity.add(past.getTime());
        activity.add(now.getTime());
        open(main, R.id.nav_statement);
        Spinner years = main.findViewById(R.id.spr_year_statement);
        waitUntil("the years", () -> years.getCount() == 2);
        // Each year's combo text starts with the year and a comma, with the current year first;
        // the 2023 entry goes on with the activity's date.
        assertTrue(((Combo) years.getItemAtPosition(0)).getText().startsWith(now.get(Calendar.YEAR) + ","));
        assertTrue(((Combo) years.getItemAtPosition(1)).getText().startsWith("2023,2023-03-10"));

        // The current year and month have activity, so the statement is sent.
        Dialog sent = requestStatement(main, 0, now.get(Calendar.MONTH));
        assertNotNull("the statement is sent for this month", sent);
        assertEquals("The statement will be emailed to you shortly.", message(sent));
        int toasts = ShadowToast.shownToastCount();
        // April 2023 has no activity, and the server's refusal is told by a toast, so the returned
        // dialog is ignored.
        requestStatement(main, 1, Calendar.APRIL);
        assertEquals("Unable to send the statement.", toast(toasts));
    }

    /* --- Helpers --- */

    private static CustomerAccountBean account(String email, String councilid) {
        return Store.get().account(Store.get().customerByEmail(email), councilid);
    }

    private static String balance(String email, String councilid) {
        // setScale(2) without a rounding mode pads 3 to "3.00" and throws ArithmeticException if
        // the value has more than two decimals.
        return account(email, councilid).getBalamt().setScale(2).toPlainString();
    }

    /** The card orders the gateway opened, oldest first. */
    private static List<ReloadBean> orders() {
        // Rows seeded through reload() also carry an order id, so this list holds only gateway
        // orders in tests that seed no reloads.
        List<ReloadBean> orders = new ArrayList<>();
        for (ReloadBean bean : Store.get().listOf(Store.get().reloads, Store.get().customerByEmail(EMAIL))) {
            if (bean.getOrderid() != null) {
                orders.add(bean);
            }
        }
        return orders;
    }

    private static ReloadBean reload(String doctype, String councilid, String id, String channel, String amount,
            int year, int month) {
        ReloadBean bean = new ReloadBean();
        bean.setDoctype(doctype);
        bean.setCouncilid(councilid);
        bean.setReloadid(id);
        bean.setTransid(id);
        // The same id goes into reload, transaction and order id, so whichever of them the list
        // shows, it reads the same.
        bean.setOrderid(id);
        bean.setChannel(channel);
        bean.setDocamt(new BigDecimal(amount));
        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, so a month of 3 becomes Calendar.MARCH, with the day set to
        // the 1st.
        date.set(year, month - 1, 1);
        bean.setDocdate(date.getTime());
        bean.setLastcheck(date.getTime());
        return bean;
    }

    /** The given text view of each of the screen's rows, once it has the given number of rows. */
    private static List<String> rows(Fragment screen, int count, int textId) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        // The test waits for the count and then settles; the assertion after that checks that late
        // answers added no more rows.
        waitUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
        settle();
        assertEquals("rows once all answers are in", count, list.getAdapter().getItemCount());
        // Measuring and laying out at 1080×4000 px makes the RecyclerView bind a holder for every
        // row. findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, textId));
        }
        return texts;
    }

    private static String sliderText(MainActivity main, int id) {
        return text(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0), id);
    }

    private static void type(Dialog dialog, String coupon) {
        ((EditText) dialog.findViewById(R.id.txt_coupon)).setText(coupon);
    }

    /** The reload screen's button, the way to reload picked (a radio button), and the council picked. */
    private static Dialog reloadDialog(MainActivity main, int way, String councilid) throws Exception {
        click(main, R.id.fab);
        // The way radio button is in the options dialog that the floating button opens.
        latestDialog().findViewById(way).performClick();
        Dialog options = latestDialog();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits until the latest dialog is no longer the options dialog, so that the reload dialog
        // is returned and not the options.
        waitUntil("the reload dialog", () -> ShadowDialog.getLatestDialog() != options);
        Dialog dialog = latestDialog();
        // The council spinner holds Council items, which select matches by council id.
        select(dialog.findViewById(R.id.spr_council), councilid);
        return dialog;
    }

    /** The reload screen's button, reload by card: the payment dialog filled and sent, then the gateway. */
    private static Dialog cardFromReloadScreen(MainActivity main, String councilid, String amount) throws Exception {
        Dialog payment = reloadDialog(main, R.id.radio_credit_card, councilid);
        // The top-up spinner holds Combo items, which select matches by value, for example
        // "30.00".
        select(payment.findViewById(R.id.spr_topup), amount);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        return runGateway(main);
    }

    /** The home list's top-up with the dialog as it opens (RM 20.00, first council). */
    private static Dialog cardFromHome(MainActivity main, Fragment home) throws Exception {
        home.getView().findViewById(R.id.tv_topup).performClick();
        // Waits for the top-up dialog before pressing its OK.
        latestDialog();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        return runGateway(main);
    }

    /**
     * Runs the gateway the app started as the host does, hands its result back to MainActivity
     * (which passes it to the screen that asked) and gives the alert the app then shows.
     */
    private static Dialog runGateway(MainActivity main) throws Exception {
        // The app starts the gateway only after the server opens the order, so the test waits for
        // the start.
        waitUntil("the payment gateway", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MOLPayActivity.class.getName(), started.intent.getComponent().getClassName());
        MOLPayActivity gateway = Robolectric.buildActivity(MOLPayActivity.class, started.intent).setup().get();
        // The gateway finishes during setup and sets the result the app reads.
        assertTrue(gateway.isFinishing());
        // The dialog shown before the result arrives is kept, so the alert the result produces can
        // be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(main).receiveResult(started.intent, shadowOf(gateway).getResultCode(),
                shadowOf(gateway).getResultIntent());
        return nextAlert(before);
    }

    /** Types and sends a transfer that is refused with a toast; gives its text. */
    private static String transfer(MainActivity main, String email, String amount) throws Exception {
        type(main, R.id.txt_input_email, email);
        type(main, R.id.txt_input_amount, amount);
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.lbl_transfer_button);
        String text = toast(toasts);
        // A toast refusal must come without any confirmation dialog.
        assertTrue("no confirmation", ShadowDialog.getLatestDialog() == before);
        return text;
    }

    /** Picks the year (by position) and month (0-11), asks for the statement and confirms. */
    private static Dialog requestStatement(MainActivity main, int year, int month) throws Exception {
        ((Spinner) main.findViewById(R.id.spr_year_statement)).setSelection(year);
        ((Spinner) main.findViewById(R.id.spr_month_statement)).setSelection(month);
        Dialog before = ShadowDialog.getLatestDialog();
        click(main, R.id.lbl_email_statement);
        Dialog confirm = nextAlert(before);
        assertEquals("Email the statement to your registered email address?", message(confirm));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits until the latest dialog is no longer a progress dialog that is still showing.
        waitUntil("the answer", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        Dialog latest = ShadowDialog.getLatestDialog();
        // null means the answer came as a toast: the progress dialog closed and no new dialog
        // followed.
        return latest.isShowing() ? latest : null;
    }

    /** The next alert (not a progress dialog) shown after the given dialog. */
    private static Dialog nextAlert(Dialog after) throws Exception {
        waitUntil("an alert", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped, so the alert that follows one is what gets returned.
            return latest != null && latest != after && latest.isShowing()
                    && !(latest instanceof ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

}
