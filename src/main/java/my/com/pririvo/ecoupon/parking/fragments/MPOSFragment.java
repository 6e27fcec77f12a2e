/*
 * Takes a payment amount, email and mobile number and starts a payment through MPOSUtil, and also
 * looks up a compound by the number typed into txt_compound. Pressing the keyboard's done action
 * on txt_compound sends GetDataByCarNumber through CommHelper.compoundModule. The response handler
 * refills compoundList and tells CompoundViewAdapter to redraw the recycler view. Tapping
 * lbl_continue_payment checks the amount first, then the email, then the mobile number, and shows
 * an alert for the first one that fails. compoundList and the adapter are created in
 * onActivityCreated, so a lookup can only succeed after that method has run.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.VarColumnGridLayoutManager;
import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;
import my.com.pririvo.ecoupon.parking.components.viewholders.CompoundViewHolder;
import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;
import my.com.pririvo.ecoupon.parking.model.beans.CompoundBean;
import my.com.pririvo.ecoupon.parking.model.beans.GetDataByCarNumberRequest;
import my.com.pririvo.ecoupon.parking.model.beans.GetDataByCarNumberResponse;
import my.com.pririvo.ecoupon.parking.util.MPOSUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.JsonUtil;

public class MPOSFragment extends BaseFragment {
    public static final String FRAGMENT_NAME = "MPOSFragment";
    /**
     * Minimum card width in dp, passed to VarColumnGridLayoutManager.
     */
    private static final int MIN_CARD_WIDTH_DP = 360;
    private EditText txt_mobile_number;
    private EditText txt_email;
    private EditText txt_amount;
    private EditText txt_compound;
    private TextView lbl_continue_payment;
    private RecyclerViewOnEmptySupport recyclerView;
    private List<CompoundBean> compoundList;
    private CompoundViewAdapter compoundViewAdapter;

    public static Fragment create(int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LAYOUT_ID, layoutId);
        Fragment fragment = new MPOSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts carNumber into the request through setNo and gives the compound module a handler that
     * runs once a response or an error arrives.
     */
    private void loadCompoundList(final String carNumber) {
        GetDataByCarNumberRequest.UserCredentials userCredentials = new GetDataByCarNumberRequest.UserCredentials();
        userCredentials.setUserid("");
        userCredentials.setPassword("");

        GetDataByCarNumberRequest request = new GetDataByCarNumberRequest();
        request.setNo(carNumber);
        CommHelper.compoundModule.GetDataByCarNumber(new ModuleResponseHandler<GetDataByCarNumberResponse>() {
            @Override
            public void handle(GetDataByCarNumberResponse response, Exception e) {
                // The list shows the compound the answer holds in d, or nothing when it holds none.
                compoundList.clear();
                // When there is no response, only the exception message is logged; String.valueOf
                // turns a null message into text instead of passing null to the log.
                if (response != null) {
                    Log.e("Res", JsonUtil.toJson(response));
                    if (response.getD() != null) {
                        compoundList.add(response.getD());
                    }
                } else if (e != null) {
                    Log.e("Ex", String.valueOf(e.getMessage()));
                }
                // Runs on every path, so the view also clears when nothing was found.
                compoundViewAdapter.notifyDataSetChanged();
            }
        }, request);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txt_mobile_number = activity.findViewById(R.id.txt_mobile_number);
        txt_email = activity.findViewById(R.id.txt_email);
        txt_amount = activity.findViewById(R.id.txt_amount);
        txt_compound = activity.findViewById(R.id.txt_compound);
        lbl_continue_payment = activity.findViewById(R.id.lbl_continue_payment);
        recyclerView = activity.findViewById(R.id.recycler_view);

        txt_compound.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_DONE starts a lookup; other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadCompoundList(txt_compound.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });
        // Must exist before any lookup completes, because the response handler clears and fills
        // this list.
        compoundList = new ArrayList<>();

        compoundViewAdapter = new CompoundViewAdapter();
        // This overload receives compoundList; later the response handler changes that same list
        // and calls the no-argument notifyDataSetChanged.
        compoundViewAdapter.notifyDataSetChanged(compoundList);

        recyclerView.setLayoutManager(new VarColumnGridLayoutManager(getActivity(), MIN_CARD_WIDTH_DP, GridLayoutManager.VERTICAL));
        recyclerView.setAdapter(compoundViewAdapter);

        LinearLayout user_lin_layout = activity.findViewById(R.id.user_lin_layout);
        activity.applyContentPadding(user_lin_layout);

        lbl_continue_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current time in milliseconds since the epoch is used as the payment
                // reference number.
                long referenceNumber = new Date().getTime();
                String email_id = txt_email.getText().toString();
                String mobileNumber = txt_mobile_number.getText().toString();
                String amountString = txt_amount.getText().toString();
                double amount = 0.0;

                // A parse failure, such as empty text or "12a", leaves amount at 0.0, which the
                // next check rejects.
                try {
                    amount = Double.valueOf(amountString);
                } catch (Exception ex) {
                }

                // The checks stop at the first failure: for example, amount "5" with an empty
                // email shows only the email alert.
                if (amount <= 0) {
                    UIUtil.alert(activity, "Invalid Value", "Amount should be greater then zero");
                } else if ("".equals(email_id)) {
                    UIUtil.alert(activity, "Invalid Value", "Email address can't be left blank");
                } else if ("".equals(mobileNumber)) {
                    UIUtil.alert(activity, "Invalid Value", "Mobile number can't be left blank");
                } else {
                    // Reached only when the amount is positive and both the email and the mobile
                    // number are non-empty.
                    MPOSUtil.startActivity(activity,email_id, mobileNumber, amount, referenceNumber);
                }
            }
        });
    }

    @Override
    public Integer getFabIcon() {
        // -1 makes BaseFragment roll the floating action button out of view.
        return -1;
    }

    @Override
    public String getTitle() {
        return "MPOS";
    }

    /**
     * Binds CompoundBean items to CompoundViewHolder with the list_item_compound layout;
     * everything else comes from GenericViewAdapter.
     */
    private class CompoundViewAdapter extends GenericViewAdapter<CompoundBean, CompoundViewHolder> {
        public CompoundViewAdapter() {
            super(CompoundBean.class);
        }

        @Override
        public int getLayoutId() {
            return R.layout.list_item_compound;
        }
    }
}
