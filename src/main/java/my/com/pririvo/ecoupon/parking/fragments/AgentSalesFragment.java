/*
 * Lets an agent sell fixed-value coupons: each amount button calls createAgentCoupon with the
 * council chosen in a spinner filled from the local database. After the user confirms, it shows a
 * progress dialog and sends the council id and amount through CommHelper.agentModule. It then maps
 * the response code to a toast and, on success, opens AgentSalesQRCodeFragment with the returned
 * reload id. The progress dialog lives in the inherited _progressDialog field and is dismissed
 * once a response is handled.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.math.BigDecimal;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.adapters.TwoLineArrayAdapter;
import my.com.pririvo.ecoupon.parking.model.beans.AgentResponse;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

public class AgentSalesFragment extends BaseFragment {

    public static final String FRAGMENT_NAME = "AgentSalesFragment";

    private Spinner spr_council;

    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        Fragment fragment = new AgentSalesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Asks for confirmation first; requires a council to be selected in the spinner, since its id
     * goes into both the message and the request (with none, an invalid input toast is shown).
     */
    private void createAgentCoupon(final BigDecimal amount) {
        // The spinner's adapter is built from a Council list, so the selected item is a Council;
        // null means nothing is selected, for example when the list is empty.
        final Council council = (Council)spr_council.getSelectedItem();
        if (council == null) {
            UIUtil.toast(activity, getString(R.string.invalid_input), UIUtil.ToastType.ERROR);
            return;
        }

        // For council C1, the message has a line ending "\t: C1" followed by one ending "\t: RM "
        // plus the two-decimal form of the amount.
        String message =
            getString(R.string.question_proceed) + "\n\n" +
                getString(R.string.council) + "\t: " + council.getCouncilid() + "\n" +
                getString(R.string.amount) + "\t: RM " + FormatUtil.format2Decimal(amount) + " \n";

        UIUtil.confirm(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog, UIUtil.ButtonType buttonType) {

                // Any other button closes the dialog without sending anything.
                if (buttonType == UIUtil.ButtonType.POSITIVE) {

                    // Stored in the inherited field so dismissProgressDialog can close it from the
                    // response handler.
                    _progressDialog = UIUtil.progress(activity, getString(R.string.title_generate_coupon), getString(R.string.progress_please_wait));
                    _progressDialog.show();

                    CommHelper.agentModule.createAgentCoupon(new ModuleResponseHandler<AgentResponse>() {
                        @Override
                        public void handle(AgentResponse agentResponse, Exception e) {


                            // A null response counts as a failure: an error toast at the top, the
                            // dialog dismissed, and the return skips the code mapping.
                            if (agentResponse == null) {
                                UIUtil.toast(
                                    activity,
                                    activity.getString(R.string.err_fail_generate_coupon),
                                    UIUtil.ToastType.ERROR,
                                    UIUtil.ToastPosition.TOP,
                                    0);

                                dismissProgressDialog();

                                return;
                            }

                            String toastMessage = null;
                            UIUtil.ToastType toastType = null;
                            UIUtil.ToastPosition toastPosition = UIUtil.ToastPosition.TOP;

                            // "0" means success and opens the QR screen without a toast. R0002
                            // warns that the coupon is already used, and R0003 and R0004 show the
                            // same invalid-coupon error. Any other code leaves toastMessage null,
                            // so "R0009", for example, only dismisses the dialog.
                            switch (agentResponse.getResponseCode()) {
                                // Success
                                case "0":
                                    toastMessage = null;
                                    toastType = UIUtil.ToastType.SUCCESS;
                                    // false makes the QR screen open even when no instance of it
                                    // exists yet.
                                    showFragment(false, agentResponse.getReloadId());
                                    break;

                                case "R0002":
                                    toastMessage = activity.getString(R.string.err_coupon_already_use);
                                    toastType = UIUtil.ToastType.WARNING;
                                    break;

                                case "R0003":
                                    toastMessage = activity.getString(R.string.err_invalid_coupon);
                                    toastType = UIUtil.ToastType.ERROR;
                                    break;

                                case "R0004":
                                    toastMessage = activity.getString(R.string.err_invalid_coupon);
                                    toastType = UIUtil.ToastType.ERROR;
                                    break;

                            }

                            if (toastMessage != null) {
                                UIUtil.toast(activity, toastMessage, toastType, toastPosition, 0);
                            }

                            dismissProgressDialog();
                        }
                    }, council.getCouncilid(), amount);

                }
            }
        }, activity, getString(R.string.title_confirm_park), message, getString(R.string.ok));

    }

    /**
     * Fills the spinner from councils read through DBHelper; it must run after spr_council is
     * looked up.
     */
    private void loadDropDowns() {

        List<Council> councilList = DBHelper.getCouncilList(activity, false);

        spr_council.setAdapter(new TwoLineArrayAdapter(activity, councilList));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each button sends its own fixed amount, from 10 to 50.
        Button btn10 = activity.findViewById(R.id.btn_10_coupon);
        Button btn20 = activity.findViewById(R.id.btn_20_coupon);
        Button btn30 = activity.findViewById(R.id.btn_30_coupon);
        Button btn40 = activity.findViewById(R.id.btn_40_coupon);
        Button btn50 = activity.findViewById(R.id.btn_50_coupon);

        spr_council = activity.findViewById(R.id.spr_council);

        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BigDecimal.valueOf(10.0) goes through Double.toString, so the value is 10.0 with
                // scale 1.
                AgentSalesFragment.this.createAgentCoupon(BigDecimal.valueOf(10.0));
            }
        });

        btn20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentSalesFragment.this.createAgentCoupon(BigDecimal.valueOf(20.0));
            }
        });

        btn30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentSalesFragment.this.createAgentCoupon(BigDecimal.valueOf(30.0));
            }
        });

        btn40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentSalesFragment.this.createAgentCoupon(BigDecimal.valueOf(40.0));
            }
        });

        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentSalesFragment.this.createAgentCoupon(BigDecimal.valueOf(10.0));
            }
        });

        btn50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentSalesFragment.this.createAgentCoupon(BigDecimal.valueOf(50.0));
            }
        });

        LinearLayout agent_lin_layout = activity.findViewById(R.id.agent_lin_layout);
        activity.applyContentPadding(agent_lin_layout);

        // Runs last because it depends on spr_council being found above.
        loadDropDowns();
    }

    /**
     * With niceToHave true, the call proceeds only when a QR fragment is already registered under
     * its tag; with false, it always shows one. The bundle carries reloadId and the layout id and
     * is set only on a newly created fragment, replacing the arguments create put there. An
     * existing fragment is placed again with its arguments unchanged.
     */
    public void showFragment(boolean niceToHave, String reloadId) {

        // Handle Transaction
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AgentSalesQRCodeFragment.FRAGMENT_NAME);

        if (niceToHave && fragment == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("reloadId",reloadId);
        bundle.putInt("layout_id", R.layout.fragment_agent_sales_qrcode);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Both branches replace the placeholder and push the transaction under the fragment's
        // name, so pressing back returns to the sales screen.
        if(fragment == null) {
            fragment = AgentSalesQRCodeFragment.create(R.layout.fragment_agent_sales_qrcode);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_layout_placeholder, fragment, AgentSalesQRCodeFragment.FRAGMENT_NAME).addToBackStack(AgentSalesQRCodeFragment.FRAGMENT_NAME);
        } else {
            fragmentTransaction.replace(R.id.main_layout_placeholder, fragment, AgentSalesQRCodeFragment.FRAGMENT_NAME).addToBackStack(AgentSalesQRCodeFragment.FRAGMENT_NAME);
        }

        fragmentTransaction.commit();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_agent_sales);
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }

}
