/*
 * Lets the signed-in customer send part of their balance to another customer named by email. When
 * the activity is created, the fragment binds its views, asks the server for the account balance
 * (which fills current_bal and councilid later, asynchronously) and wires two buttons. The
 * transfer button checks the input locally, then asks the server to validate the recipient email.
 * A reply of "0" opens a confirmation dialog whose positive button calls transferCredit. A
 * successful transfer clears the form and showFragment swaps in the account screen. Until the
 * balance reply arrives, current_bal is null and every transfer attempt is refused as "not enough
 * balance".
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

public class TransferFragment extends BaseFragment {
    public static final String FRAGMENT_NAME = "TransferFragment";

    private TextView txt_current_balance;
    /**
     * Null until loadAccountsList gets a non-null reply; then it holds the first account's
     * balance, or 0 when the customer has no accounts.
     */
    private Float current_bal;

    private EditText txt_input_email;
    private EditText txt_input_amount;

    private Button lbl_cancel_reset;
    private Button lbl_transfer_button;

    /**
     * Filled by loadAccountsList and sent with every transfer request; stays null if the balance
     * reply never arrives or is null.
     */
    private String councilid;

    private int temp = 0;

    /**
     * Builds the fragment with the layout id stored in its arguments under the key "layout_id".
     */
    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);

        Fragment fg = new TransferFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, so the fragment's layout must already be
        // attached to the activity's view tree at this point.
        txt_current_balance = activity.findViewById(R.id.txt_current_balance);
        txt_input_email = activity.findViewById(R.id.txt_input_email);
        txt_input_amount = activity.findViewById(R.id.txt_input_amount);

        lbl_cancel_reset = activity.findViewById(R.id.lbl_cancel_reset);
        lbl_transfer_button = activity.findViewById(R.id.lbl_transfer_button);

        // The reply comes back later, so current_bal and councilid may still be null when the
        // listeners below first run.
        loadAccountsList();

        // Read once here and captured by the transfer listener, which compares it against the
        // typed email to stop self-transfers.
        final Customer customer = DBHelper.getCustomer(activity, false);

        txt_input_email.setText("");
        txt_input_amount.setText("");

        lbl_cancel_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_input_email.setText("");
                txt_input_amount.setText("");
            }
        });

        lbl_transfer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; otherwise the else branch below reports which one
                // is missing.
                if(!txt_input_email.getText().toString().isEmpty() && !txt_input_amount.getText().toString().isEmpty() && txt_input_amount != null)
                {
                    Float amount;
                    // An amount that is no number, such as ".", counts as 0, which is refused below.
                    try {
                        amount = Float.parseFloat(txt_input_amount.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0f;
                    }
                    //compare amt with current balance
                    if(!isValidEmail(txt_input_email.getText()))
                    {
                        // The checks run in a fixed order: email pattern, own email
                        // (case-insensitive), balance, zero amount. Only the first failure is
                        // shown, and only the field it concerns is cleared.
                        UIUtil.toast(activity, getString(R.string.err_email_pattern), UIUtil.ToastType.ERROR);
                        txt_input_email.setText("");
                    }
                    else if(txt_input_email.getText().toString().equalsIgnoreCase(customer.getEmail()))
                    {
                        UIUtil.toast(activity, getString(R.string.err_transfer_own_email), UIUtil.ToastType.ERROR);
                        txt_input_email.setText("");
                    }else if(current_bal == null || amount > current_bal) {
                        // Example: with a balance of 10.00, an amount of 10.50 lands here, while
                        // 10.00 passes because only strictly larger amounts fail. A null balance
                        // (no reply yet) also lands here.
                        UIUtil.toast(activity, getString(R.string.err_current_balance_not_enough), UIUtil.ToastType.ERROR);
                        txt_input_amount.setText("");
                    } else if(amount==Float.parseFloat("0.00")) {
                        // Reached only when the amount is within the balance. An amount equal to
                        // 0, whether typed or produced from unparseable text, is refused.
                        UIUtil.toast(activity, getString(R.string.transfer_not_valid), UIUtil.ToastType.ERROR);
                        txt_input_amount.setText("");
                    } else {
                        //confirmation details
                        CommHelper.transferModule.validationEmail(new ModuleResponseHandler<String>() {
                            @Override
                            public void handle(String result, Exception exception) {
                                // errMsg stays null for "0" and for any code not listed below, so
                                // those replies show no toast.
                                String errMsg = null;

                                if (result == null) {
                                    // A null result is treated as a failed request.
                                    UIUtil.toast(activity, activity.getString(R.string.err_wrong_server), UIUtil.ToastType.ERROR);
                                    return;
                                }

                                switch (result) {
                                    // "0" means the recipient email passed server validation; the
                                    // other listed codes each map to one error message.
                                    case ("0"):
                                        String confirmMsg = activity.getString(R.string.are_sure_transfer) + " RM " + txt_input_amount.getText().toString() + " " + activity.getString(R.string.to) + " " + txt_input_email.getText().toString() + " ?";

                                        UIUtil.progress(activity,
                                                activity.getString(R.string.progress_loading), activity.getString(R.string.progress_please_wait));

                                        UIUtil.confirm(new UIUtil.OnClickListener() {
                                            @Override
                                            public void onClick(AlertDialog dialog, UIUtil.ButtonType buttonType) {
                                                if (buttonType == UIUtil.ButtonType.POSITIVE) {
                                                    // Both fields are read again when the user confirms,
                                                    // rather than reusing the values checked earlier.
                                                    transferCredit(txt_input_email.getText().toString(), Float.parseFloat(txt_input_amount.getText().toString()));
                                                }
                                            }
                                        }, activity, activity.getString(R.string.confirm), confirmMsg, activity.getString(R.string.ok));
                                        break;
                                    case ("C0006"):
                                        errMsg = activity.getString(R.string.err_acc_inactive);
                                        break;
                                    case ("C0004"):
                                        errMsg = activity.getString(R.string.err_email_does_not_exits);
                                        break;
                                    case ("C0008"):
                                        errMsg = activity.getString(R.string.err_acc_close);
                                        break;
                                }

                                // Only the codes C0006, C0004 and C0008 reach this toast.
                                if (errMsg != null) UIUtil.toast(activity, errMsg, UIUtil.ToastType.ERROR);
                            }
                        },txt_input_email.getText().toString());
                    }
                }
                else
                {
                    // Email is checked first, so when both fields are empty only the email message
                    // appears.
                    if(txt_input_email.getText().toString().isEmpty())
                    {
                        UIUtil.toast(activity, getString(R.string.enter_email), UIUtil.ToastType.ERROR);
                        txt_input_email.setFocusable(true);
                    }
                    else if(txt_input_amount.getText().toString().isEmpty())
                    {
                        UIUtil.toast(activity, getString(R.string.enter_amount), UIUtil.ToastType.ERROR);
                        txt_input_amount.setFocusable(true);
                    }
                }
            }
        });
    }

    /**
     * Returns false for null; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS, because matches() needs a full match.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * A null reply leaves the label, current_bal and councilid as they were. An empty list shows
     * zero and uses a fixed council id. Otherwise only the first account in the list is used.
     */
    private void loadAccountsList(){
        CommHelper.customerModule.getCustomerAccountBalance(new ModuleResponseHandler<CustomerAccountList>() {
            @Override
            public void handle(CustomerAccountList customerAccountList, Exception exception) {
                if (customerAccountList == null) {
                    return;
                }

                if (customerAccountList.size() == 0) {
                    txt_current_balance.setText("RM 0.00");
                    current_bal = Float.parseFloat("0.00");
                    // Fixed council id used when the customer has no account entries.
                    councilid = "MBJB";
                }else {
                    txt_current_balance.setText("RM " + FormatUtil.format2Decimal(customerAccountList.get(0).getBalamt()));
                    // Parsing the formatted text back means the balance comparison uses exactly
                    // the two-decimal figure shown on screen.
                    current_bal = Float.parseFloat(FormatUtil.format2Decimal(customerAccountList.get(0).getBalamt()));
                    councilid = customerAccountList.get(0).getCouncilid();
                }
            }
        });
    }

    /**
     * Sends councilid from the balance reply, the customer id from the local database, the
     * recipient email and the amount. A result of "1" shows a success dialog; "0" or null shows a
     * failure toast; any other result shows nothing.
     */
    private void transferCredit(String email, Float amt){

        final Customer customer = DBHelper.getCustomer(activity, false);

        CommHelper.transferModule.spTransferCredit(new ModuleResponseHandler<String>() {
            @Override
            public void handle(String result, Exception exception) {

                String errMsg = null;

                if (result == null) {
                    UIUtil.toast(activity, activity.getString(R.string.transfer_fail), UIUtil.ToastType.ERROR);
                    return;
                }

                switch (result) {
                    case ("1"):
                        String message = activity.getString(R.string.transfer_success);
                        UIUtil.OnClickListener action = new UIUtil.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog, UIUtil.ButtonType buttonType) {
                                if(buttonType == UIUtil.ButtonType.POSITIVE) {
                                    txt_input_email.setText("");
                                    txt_input_amount.setText("");
                                    // The form is cleared before the account screen replaces this
                                    // one.
                                    showFragment();
                                }
                            }
                        };

                        UIUtil.dialogOneButton(action, activity, activity.getString(R.string.transfer_success), message, activity.getString(R.string.ok));
                        break;
                    case ("0"):
                        errMsg = activity.getString(R.string.transfer_fail);

                        UIUtil.toast(activity, errMsg, UIUtil.ToastType.ERROR);
                        break;
                }
            }
        },councilid,customer.getCustid(),email,amt);
    }

    public void showFragment()
    {
        // Replaces the main placeholder with the account screen under the tag "AccountFragment"
        // and adds it to the back stack, so pressing back returns here.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Any fragment tagged "ExceptionFragment" is removed in its own transaction. If that
        // removal throws, the same instance is used as the content of the replace below; otherwise
        // a new AccountFragment is created.
        Fragment foundFragmentException = fragmentManager.findFragmentByTag("ExceptionFragment");
        foundFragmentException = removeFragmentIfExist(fragmentManager, foundFragmentException, R.layout.fragment_account);

        if (foundFragmentException == null)
        {
            foundFragmentException = AccountFragment.create(R.layout.fragment_account);
        }

        fragmentTransaction.replace(R.id.main_layout_placeholder, foundFragmentException, "AccountFragment").addToBackStack("AccountFragment");

        fragmentTransaction.commit();
    }

    /**
     * Returns null when there is nothing to remove or the removal commit succeeded. Returns the
     * fragment itself when beginning or committing the removal throws.
     */
    private Fragment removeFragmentIfExist(FragmentManager fragmentManager, Fragment fragment, int layoutId)
    {
        if (fragment != null)
        {
            try
            {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();

                return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return fragment;
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.transfer);
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }
}
