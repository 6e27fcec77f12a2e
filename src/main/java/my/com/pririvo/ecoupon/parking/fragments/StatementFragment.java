/*
 * Lets the customer pick a statement year and month and ask for that statement to be emailed. Year
 * choices come from statementModule.getYearStatement for the customer stored in DBHelper and are
 * loaded asynchronously into the year spinner, while the twelve months are filled locally. Tapping
 * the email button checks that a year is selected and asks for confirmation. It then calls
 * checkStatementExist with the customer id, year and month number while a progress dialog shows.
 * The result string decides between a failure toast and a success dialog.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.adapters.SingleLineArrayAdapter;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Combo;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.ValidationUtil;

public class StatementFragment extends BaseFragment {

    /**
     * These views are found in the activity hierarchy during onActivityCreated and are null before
     * that, so getMonthList and the click handler depend on it having run.
     */
    private Spinner spr_year_statement, spr_month_statement;
    private Button lbl_email_statement;
    public static final String FRAGMENT_NAME="StatementFragment";

    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        Fragment fragment = new StatementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        spr_year_statement = activity.findViewById(R.id.spr_year_statement);
        spr_month_statement = activity.findViewById(R.id.spr_month_statement);
        lbl_email_statement = activity.findViewById(R.id.lbl_email_statement);

        // The customer is read once here for the year query and again at click time, so each
        // request uses the id stored at that moment.
        Customer customer = DBHelper.getCustomer(this.activity, false);

        final List<Combo> yearListStatement = new ArrayList<>();

        // With no customer id the year query is skipped and the year spinner gets no items, so it
        // has no selected item when the email button is tapped.
        if (ValidationUtil.nonNullAndNotEmpty(customer.getCustid())) {

            CommHelper.statementModule.getYearStatement(new ModuleResponseHandler<List<String>>() {
                public void handle(List<String> list, Exception e) {

                    // A null list returns before any adapter is set, so the year spinner stays
                    // empty.
                    if(list==null){
                        return;
                    }
                    // Each entry is split on commas into id, year and date-time parts. The item's
                    // label becomes "year,datetime" and its other value "id,datetime", so an entry
                    // "A,B,C" gives label "B,C" and value "A,C". Parts after the third are
                    // ignored.
                    for (int iLoop = 0; iLoop < list.size(); iLoop++) {
                        String sEntry = list.get(iLoop);
                        String[] parts = sEntry.split(",");
                        String sID = parts[0];
                        String sYear = parts[1];
                        String sDandTime = parts[2];
                        yearListStatement.add(new Combo(sID + "," + sDandTime, sYear + "," + sDandTime));
                    }

                    // In case the view be destroyed during the query, e.g. leave the page quickly
                    if (getActivity() != null){
                        spr_year_statement.setAdapter(new SingleLineArrayAdapter(getActivity(), yearListStatement));
                    }
                }
            }, customer.getCustid());

        }

        // The month list is filled whether or not the year query runs, and before its answer
        // arrives.
        getMonthList();
        lbl_email_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String confirmMsg = getString(R.string.confirm_request_statement);
                // The month spinner always holds twelve items and so always has a selection; only
                // the year can be missing.
                Combo comboMonth = (Combo) spr_month_statement.getSelectedItem();
                Combo comboYear = (Combo) spr_year_statement.getSelectedItem();

                // A missing year means no year list was loaded, so a notice is shown instead of
                // sending a request.
                if (ValidationUtil.isNull(comboYear)) {
                    String msgError = getString(R.string.statement_not_exist);
                    UIUtil.OnClickListener visibleListener = new UIUtil.OnClickListener() {
                        @Override
                        public void onClick(AlertDialog alertDialog, UIUtil.ButtonType buttonType) {
                            if (buttonType == UIUtil.ButtonType.POSITIVE) {
                            }
                        }
                    };
                    UIUtil.dialogOneButtonMsgRed(visibleListener, activity,
                            getString(R.string.email_statement),
                            msgError, getString(R.string.ok));
                } else {
                    Customer customer = DBHelper.getCustomer(activity, false);
                    // The label is "year,datetime", so sCurYear is its year part.
                    final String sCurYear = comboYear.getText().split(",")[0];

                    // If the customer has no id at click time, the tap does nothing and neither
                    // dialog is shown.
                    if (ValidationUtil.nonNullAndNotEmpty(customer.getCustid())) {

                        UIUtil.OnClickListener visibleListener = new UIUtil.OnClickListener() {

                            @Override
                            public void onClick(AlertDialog alertDialog, UIUtil.ButtonType buttonType) {
                                if (buttonType == UIUtil.ButtonType.POSITIVE) {
                                    // Shown before the request and dismissed first in its
                                    // callback, so it closes even when the result is null.
                                    final ProgressDialog progressDialog =
                                            UIUtil.progress(activity,
                                                    getString(R.string.send_email),
                                                    getString(R.string.progress_please_wait));
                                    progressDialog.show();

                                    CommHelper.statementModule.checkStatementExist(
                                            new ModuleResponseHandler<String>() {
                                                @Override
                                                public void handle(String result, Exception e) {
                                                    progressDialog.dismiss();

                                                    if (result == null) {
                                                        return;
                                                    }

                                                    // "0" shows a failure toast and "1" confirms the
                                                    // email; any other value shows nothing. The texts
                                                    // come from the activity, as the user may have
                                                    // left this screen by now.
                                                    switch (result) {
                                                        case "0":
                                                            UIUtil.toast(activity, activity.getString(R.string.statement_fail), UIUtil.ToastType.ERROR);

                                                            break;
                                                        case "1":
                                                            String msgSuccess = activity.getString(R.string.statement_email_shortly);
                                                            UIUtil.OnClickListener visibleListener = new UIUtil.OnClickListener() {
                                                                @Override
                                                                public void onClick(AlertDialog alertDialog, UIUtil.ButtonType buttonType) {
                                                                    if (buttonType == UIUtil.ButtonType.POSITIVE) {

                                                                    }
                                                                }
                                                            };
                                                            UIUtil.dialogOneButtonMsgRed(visibleListener, activity,
                                                                    activity.getString(R.string.statement_success),
                                                                    msgSuccess, activity.getString(R.string.ok));
                                                            break;

                                                    }
                                                }
                                            }, customer.getCustid(), sCurYear, comboMonth.getValue());
                                }
                            }
                        };
                        // No request is sent unless the user confirms; any button other than
                        // POSITIVE just closes the dialog.
                        UIUtil.confirm(visibleListener, activity, getString(R.string.email_statement), confirmMsg, getString(R.string.ok));

                    }
                }
            }
        });
    }

    /**
     * Replaces whatever is in main_layout_placeholder with a new StatementFragment tagged
     * FRAGMENT_NAME. The step is added to the back stack under the name "AccountFragment", so Back
     * returns to the previous screen.
     */
    public void showFragment() {
        final FragmentManager fragmentManager =
                activity.getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.main_layout_placeholder, StatementFragment.create(R.layout.fragment_statement), StatementFragment.FRAGMENT_NAME).addToBackStack("AccountFragment");

        fragmentTransaction.commit();
    }

    /**
     * Each month's value is its number as a string, 1 to 12, and that value is what
     * checkStatementExist receives; the label is only shown to the user.
     */
    public void getMonthList() {
        final List<Combo> monthList = new ArrayList<>();
        monthList.add(new Combo("1", "JANUARY"));
        monthList.add(new Combo("2", "FEBUARY"));
        monthList.add(new Combo("3", "MARCH"));
        monthList.add(new Combo("4", "APRIL"));
        monthList.add(new Combo("5", "MAY"));
        monthList.add(new Combo("6", "JUNE"));
        monthList.add(new Combo("7", "JULY"));
        monthList.add(new Combo("8", "AUGUST"));
        monthList.add(new Combo("9", "SEPTEMBER"));
        monthList.add(new Combo("10", "OCTOBER"));
        monthList.add(new Combo("11", "NOVEMBER"));
        monthList.add(new Combo("12", "DECEMBER"));
        spr_month_statement.setAdapter(new SingleLineArrayAdapter(getContext(), monthList));
    }

    @Override
    public String getTitle() {
        return getString(R.string.statement);
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }

}
