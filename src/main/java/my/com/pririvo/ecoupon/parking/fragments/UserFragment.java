/*
 * Profile screen that shows the locally stored customer, lets the user edit the name and mobile
 * number, and changes the password. On activity creation the customer is read from the local
 * database on a background thread and written into the fields on the UI thread; if no customer is
 * stored, the activity signs out. Changing the password goes through a dialog and the server, and
 * the new password is written to the stored customer only when the server answers "0". Updating
 * info sends the edited customer and stores it locally only when the server returns true.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.ValidationUtil;

public class UserFragment extends BaseFragment {
    public static final String FRAGMENT_NAME = "UserFragment";

    private EditText txt_name;
    private EditText txt_mobile_number;
    private EditText txt_email;
    private EditText txt_imei;
    private EditText txt_sim_num;

    private TextView lbl_update_info;
    private TextView lbl_change_password;

    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);

        Fragment fg = new UserFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, so the layout must already be attached to it.
        txt_name = activity.findViewById(R.id.txt_name);
        txt_mobile_number = activity.findViewById(R.id.txt_mobile_number);
        txt_email = activity.findViewById(R.id.txt_email);
        txt_imei = activity.findViewById(R.id.txt_imei);
        txt_sim_num = activity.findViewById(R.id.txt_sim_num);

        LinearLayout viewRoot = activity.findViewById(R.id.user_lin_layout);
        activity.applyContentPadding(viewRoot);

        lbl_change_password = activity.findViewById(R.id.lbl_change_password);
        lbl_update_info = activity.findViewById(R.id.lbl_update_info);

        try{
            // The database read runs off the main thread, and view updates are posted back with
            // runOnUiThread because views may only be touched on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    final Customer customer = DBHelper.getCustomer(activity, false);

                    if (ValidationUtil.isNull(customer)) {
                        // Called from the background thread when no customer is stored.
                        activity.signOut();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txt_name.setText(customer.getCustname());
                                txt_mobile_number.setText(customer.getMobilenum());
                                txt_email.setText(customer.getEmail());
                                txt_imei.setText(customer.getImeinum());
                                txt_sim_num.setText(customer.getSimnum());
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            // Catches only failures in creating or starting the thread; exceptions thrown inside
            // run() are not caught here.
            e.printStackTrace();
        }

        lbl_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.OnClickListener actionEvent = new UIUtil.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, UIUtil.ButtonType buttonType) {
                        // Looked up inside the dialog's own views; either is null if the dialog
                        // layout lacks that id, which sends the flow to the error toast.
                        final EditText txt_curr_password = dialog.findViewById(R.id.txt_curr_password);
                        final EditText txt_new_password = dialog.findViewById(R.id.txt_new_password);

                        if (buttonType == UIUtil.ButtonType.POSITIVE) {

                            if (txt_curr_password != null && txt_new_password != null) {
                                // This fresh Customer carries only the current password; the new
                                // password is passed as a separate argument.
                                Customer customer = new Customer();
                                customer.setPwd(txt_curr_password.getText().toString());
                                final String newpwd = txt_new_password.getText().toString();
                                CommHelper.customerModule.changePassword(new ModuleResponseHandler<String>() {
                                    @Override
                                    public void handle(String result, Exception exception) {
                                        // A failed request (null result) takes the default branch.
                                        switch(result == null ? "" : result){
                                            case("0"):
                                                UIUtil.toast(activity, activity.getString(R.string.password_change), UIUtil.ToastType.SUCCESS);
                                                // The stored customer is read again and given the
                                                // new password, so the local copy matches the
                                                // server.
                                                Customer customer = DBHelper.getCustomer(activity, false);
                                                customer.setPwd(newpwd);
                                                DBHelper.storeCustomer(activity, customer);
                                                break;
                                            default:
                                                UIUtil.toast(activity, activity.getString(R.string.unable_change_password), UIUtil.ToastType.ERROR);
                                        }
                                    }
                                },customer,newpwd);
                            } else {
                                UIUtil.toast(activity, getActivity().getString(R.string.unable_change_password), UIUtil.ToastType.ERROR);
                            }
                        }
                    }
                };

                UIUtil.changePasswordDialog(actionEvent, activity);
            }
        });

        lbl_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the stored customer so that fields other than name and mobile
                // (email, IMEI, SIM) keep their stored values.
                final Customer customer = DBHelper.getCustomer(activity, false);
                customer.setCustname(txt_name.getText().toString());
                customer.setMobilenum(txt_mobile_number.getText().toString());

                final ProgressDialog progressDialog = UIUtil.progress(activity, getActivity().getString(R.string.updating),
                                        getActivity().getString(R.string.progress_please_wait));
                progressDialog.show();
                CommHelper.customerModule.updateCustomer(new ModuleResponseHandler<Boolean>() {
                    @Override
                    public void handle(Boolean result, Exception exception) {
                        // The progress dialog is dismissed first, whatever the result.
                        progressDialog.dismiss();
                        // Null means the request failed. True stores the edited customer locally.
                        // False shows an error and leaves the stored copy unchanged.
                        if(result == null){
                            UIUtil.toast(activity, activity.getString(R.string.err_wrong_server), UIUtil.ToastType.ERROR);
                            return;
                        }
                        if(result){
                            UIUtil.toast(activity, activity.getString(R.string.info_update), UIUtil.ToastType.SUCCESS);
                            DBHelper.storeCustomer(activity, customer);
                        }else{
                            UIUtil.toast(activity, activity.getString(R.string.unable_update_info), UIUtil.ToastType.ERROR);
                        }

                    }
                },customer);
            }
        });

    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.user);
    }

    @Override
    public Integer getFabIcon(){
        return -1;
    }}
