/*
 * Shows the customer's reload history as a paged, pull-to-refresh grid and lets the customer add
 * credit by redeeming a coupon or by paying online. The list state (reloadList, offset,
 * itemsToLoad) is shared by the loading methods: reloadReloadList resets it and calls
 * loadReloadList, whose response handler appends a page and then either asks
 * loadReloadListIfNeeded for more or re-enables the scroll listener. The floating button opens a
 * choice dialog that leads to coupon redemption through createReload, or to startPaymentGateway.
 * startPaymentGateway fetches gateway settings and launches MOLPayActivity with request code 9999,
 * and onActivityResult turns that activity's answer into a call to createPayment. The list and
 * both counters are saved in onSaveInstanceState and put back in onActivityCreated.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.molpay.molpayxdk.MOLPayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.GridSpacingDecoration;
import my.com.pririvo.ecoupon.parking.components.MutableRecyclerOnScrollListener;
import my.com.pririvo.ecoupon.parking.components.VarColumnGridLayoutManager;
import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;
import my.com.pririvo.ecoupon.parking.components.viewholders.ReloadViewHolder;
import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.PaymentGatewayBean;
import my.com.pririvo.ecoupon.parking.model.beans.Reload;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadResponse;
import my.com.pririvo.ecoupon.parking.model.beans.base.ReloadBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Combo;
import my.com.pririvo.ecoupon.parking.model.beans.request.OrderRequest;
import my.com.pririvo.ecoupon.parking.model.beans.response.MOLPayMobileResponse;
import my.com.pririvo.ecoupon.parking.model.beans.response.PaymentResponse;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.ecoupon.parking.util.ValidateUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.ValidationUtil;

public class ReloadListFragment extends BaseFragment {


    private RecyclerViewOnEmptySupport recyclerView;

    /**
     * The code disables this listener in reloadReloadList before a fresh fetch. It enables it
     * again only after a page has arrived and fills the screen, after saved state is restored, or
     * when nothing is left to load.
     */
    private MutableRecyclerOnScrollListener scrollListener;

    private ReloadViewAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * All pages fetched so far, in server order. The adapter is handed this list object once in
     * onActivityCreated and only the no-argument notifyDataSetChanged is used after that, so the
     * code clears and appends to the list rather than replacing it.
     */
    private ArrayList<ReloadBean> reloadList;

    /**
     * ItemTo load from server
     */
    private int itemsToLoad = 0;

    /**
     * Record list offset for client side record loading
     */
    private int offset = 0;

    /**
     * Passed to VarColumnGridLayoutManager as its card-width argument when the grid is built.
     */
    private static final int MIN_CARD_WIDTH_DP = 360;

    /**
     * Number of items to load each time
     */
    private static final int limit = 10;


    /**
     * Key for saving reloadList
     */
    private static final String KEY_RELOAD_LIST = "KEY_RELOAD_LIST";

    /**
     * Key for saving {@link #itemsToLoad} to saved bundle
     */
    private static String KEY_ITEMS_TO_LOAD = "KEY_ITEMS_TO_LOAD";

    /**
     * key for saving {@link #offset} to saved bundle
     */
    private static String KEY_LIST_OFFSET = "KEY_LIST_OFFSET";

    public static final String FRAGMENT_NAME = "ReloadListFragment";
    private PaymentGatewayBean paymentGatewayBean;
    /**
     * Set in startPaymentGateway and read back in onActivityResult, so it carries the chosen
     * council across the round trip to the payment activity.
     */
    private String selectedCouncilId;
    public static Handler mHandler;
    public static HashMap<String, String> mParams;
    static String res;
    static String resTitle;

    /**
     * Builds a new instance and stores the given layout id in its arguments under "layout_id".
     */
    public static Fragment create(int layoutId) {
        Bundle arguments = new Bundle();
        arguments.putInt("layout_id", layoutId);
        ReloadListFragment fragment = new ReloadListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns clientCode followed by random decimal digits until the string is 18 characters long.
     * For example, a 4-character code gets 14 digits appended, and a null code gives 18 digits. A
     * code of 18 or more characters makes the loop run zero times, so it comes back unchanged.
     */
    public static String getTxnUID(String clientCode) {
        String linkingId = new String();
        int i, len, rand, randLength;

        if( clientCode != null ) {
            linkingId = linkingId + clientCode;
        }
        // Pad with random digits up to 18 characters
        len = linkingId.length();
        SecureRandom generator = new SecureRandom();
        randLength = 18 - len;
        i = 0;
        while( i < randLength ) {
            rand = generator.nextInt();
            // rand % 10 lies between -9 and 9, so Math.abs maps it to a single digit 0 to 9 (for
            // example -7 becomes 7). Because the argument is never Integer.MIN_VALUE, the result
            // is never negative.
            linkingId = linkingId + String.valueOf(Math.abs(rand%10));
            i++;
        }

        return linkingId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wires views, adapter and listeners, then either fetches the first page or restores saved
        // state. reloadList and scrollListener must both exist before the final branch runs,
        // because reloadReloadList uses both.
        super.onActivityCreated(savedInstanceState);
        recyclerView = activity.findViewById(R.id.recycler_view);
        // apply padding
        activity.applyContentPadding(recyclerView);
        swipeRefreshLayout = activity.findViewById(R.id.swipe_refresher);
        // reloadList starts empty; after recreation the saved list is put back into it below.
        reloadList = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On a pull the layout is already refreshing, so loadReloadList does not post its
                // own indicator. The next line then hides the spinner right after the request is
                // sent, without waiting for the response.
                reloadReloadList();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Empty View
        View emptyView = activity.findViewById(R.id.txt_empty_reload);

        // Layout Manager
        VarColumnGridLayoutManager layoutManager = new VarColumnGridLayoutManager(activity, MIN_CARD_WIDTH_DP, LinearLayoutManager.VERTICAL) {
        };
        recyclerView.setLayoutManager(layoutManager);

        // Empty View
        recyclerView.setEmptyView(emptyView);

        // Adapter
        adapter = new ReloadViewAdapter();
        recyclerView.setAdapter(adapter);
        // Hands the adapter the list instance that every later append and clear works on.
        adapter.notifyDataSetChanged(reloadList);

        // While activity.forceUpdateApp is set, the button shows the update message instead of the
        // reload options. If that check throws, the exception is printed and the options dialog
        // opens anyway.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(activity.forceUpdateApp){
                        activity.showAppUpdate(activity.appUpdateMsg);
                    } else {
                        showReloadOptionsDialog();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    showReloadOptionsDialog();
                }

            }
        });

        // Scroll Listener
        scrollListener = new MutableRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Scrolling near the end asks for the next page, but only while offset is below
                // the server total.
                loadReloadListIfNeeded();
            }
        };


        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(GridSpacingDecoration.newGridSpacingFAB());


        // On a fresh start the list is fetched from the server. After recreation the saved list
        // and counters are restored and the scroll listener is re-enabled.
        if (savedInstanceState == null) {
            // Fresh start: reset the counters and fetch page one from the server. This needs
            // scrollListener, which was created just above.
            reloadReloadList();
        } else {
            // Restores the list and both counters written by onSaveInstanceState under the same
            // keys, so paging resumes at the saved offset instead of starting over.
            reloadList.addAll(savedInstanceState.<ReloadBean>getParcelableArrayList(KEY_RELOAD_LIST));
            itemsToLoad = savedInstanceState.getInt(KEY_ITEMS_TO_LOAD);
            offset = savedInstanceState.getInt(KEY_LIST_OFFSET);
            adapter.notifyDataSetChanged();
            scrollListener.enable();
        }
    }

    /**
     * Coupon redemption: on the positive button it sends the chosen council id and the typed
     * coupon reference to createReload. The response code then picks the toast text and type. Only
     * code "0" refreshes the list, updates the activity's latest reload and closes the dialog, so
     * on any other code the dialog stays open with its input.
     */
    private void showReloadDialog() {
        UIUtil.reloadDialog(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                Spinner councilSpinner = dialog.findViewById(R.id.spr_council);
                EditText refIdText = dialog.findViewById(R.id.txt_coupon);

                if (type == UIUtil.ButtonType.POSITIVE) {

                    Council council = (Council) councilSpinner.getSelectedItem();
                    String refId = refIdText.getText().toString();

                    final Reload reload = new Reload();
                    reload.setCouncilid(council.getCouncilid());
                    reload.setReloadid(refId);

                    _progressDialog = UIUtil.progress(activity, getActivity().getString(R.string.title_reload), getActivity().getString(R.string.progress_please_wait));
                    _progressDialog.show();
                    CommHelper.reloadModule.createReload(new ModuleResponseHandler<ReloadResponse>() {
                        @Override
                        public void handle(final ReloadResponse response, Exception e) {
                            // A null response counts as failure whatever the exception is; the
                            // progress dialog is closed before returning.
                            if (response == null) {
                                dismissProgressDialog();
                                UIUtil.toast(activity, activity.getString(R.string.unable_reload), UIUtil.ToastType.ERROR);
                                return;
                            }
                            UIUtil.ToastPosition pos = UIUtil.ToastPosition.TOP;
                            UIUtil.ToastType type;
                            String msg = null;

                            // "R0002" shows the coupon-already-used warning, and "R0003" and
                            // "R0004" show the invalid-coupon error. Any other non-zero code is
                            // shown as-is in an info toast.
                            switch (response.getResponseCode()) {
                                case "R0002":
                                    msg = activity.getString(R.string.err_coupon_already_use);
                                    type = UIUtil.ToastType.WARNING;
                                    break;
                                case "R0003":
                                case "R0004":
                                    msg = activity.getString(R.string.err_invalid_ecoupon);
                                    type = UIUtil.ToastType.ERROR;
                                    break;
                                case "0":
                                    // Text is "RM " plus the amount formatted by
                                    // FormatUtil.format2Decimal, the reload_to_council string and
                                    // the council id.
                                    msg = "RM " + FormatUtil.format2Decimal(response.getReloadAmt()) + activity.getString(R.string.reload_to_council) + council.getCouncilid();
                                    type = UIUtil.ToastType.SUCCESS;

                                    reload.setReloadtime(response.getReloadTime());
                                    reload.setReloaddate(DateUtil.getDate());
                                    // Refetches from offset 0, so the new entry comes from the
                                    // server rather than being inserted locally.
                                    reloadReloadList();
                                    // Builds the summary passed to the activity from the request's
                                    // council and reference, the server's amount and today's date
                                    // from DateUtil.
                                    ReloadBean bean = new ReloadBean();
                                    bean.setCouncilid(reload.getCouncilid());
                                    bean.setReloadid(reload.getReloadid());
                                    bean.setDocamt(response.getReloadAmt());
                                    bean.setDocdate(reload.getReloaddate());
                                    activity.updateLatestReload(bean);
                                    dialog.dismiss();
                                    break;
                                default:
                                    msg = response.getResponseCode();
                                    type = UIUtil.ToastType.INFO;
                            }

                            if (msg != null) {
                                // Toasts from this handler show at the top, with 0 passed as the
                                // last argument.
                                UIUtil.toast(activity, msg, type, pos, 0);
                            }

                            dismissProgressDialog();
                        }
                    }, reload);


                }
            }
        }, activity);
    }

    /**
     * Positive button: the card option goes to the payment dialog only on API level JELLY_BEAN or
     * higher, and shows an alert on older devices. The coupon option goes to showReloadDialog.
     * With neither radio checked, nothing happens.
     */
    private void showReloadOptionsDialog(){
        UIUtil.reloadOptionsDialog(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                RadioButton card = dialog.findViewById(R.id.radio_credit_card);
                RadioButton coupon = dialog.findViewById(R.id.radio_coupon);

                if (type == UIUtil.ButtonType.POSITIVE) {

                    if(card.isChecked()) {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                            UIUtil.alert(activity, getActivity().getString(R.string.android_not_support),
                                    getActivity().getString(R.string.online_pay_support));
                        } else {
                            showReloadCreditCardDialog();
                        }
                    }
                    else if(coupon.isChecked()) {
                        showReloadDialog();
                    }
                }
            }
        }, activity);
    }

    private void showReloadCreditCardDialog(){
        UIUtil.paymentDialog(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {

                if (type == UIUtil.ButtonType.POSITIVE) {
                    // Passes the dialog itself, because startPaymentGateway reads the customer
                    // fields and spinners from it.
                    startPaymentGateway(dialog);
                }
            }
        }, activity);
    }

    /**
     * Reload reloadList
     */
    public void reloadReloadList() {
        // Disables paging first, then zeroes the list and counters so loadReloadList requests the
        // page at offset 0. This calls loadReloadList directly because loadReloadListIfNeeded
        // would see 0 < 0 as false and only re-enable the listener.
        scrollListener.disable();
        reloadList.clear();
        itemsToLoad = 0;
        offset = 0;
        loadReloadList();
    }

    /**
     * Load reloadList from server
     */
    private void loadReloadList() {
        if (!swipeRefreshLayout.isRefreshing()) {	// show SwipeRefreshLayout if it's not shown
            // The indicator is switched on through post rather than directly; this is the usual
            // way to make setRefreshing(true) take effect when it is called before the layout has
            // been laid out, as on the first load from onActivityCreated.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }


        // The request asks for the page at offset with page size limit, newest docdate first.
        CommHelper.reloadModule.getCustomerReloadList(new ModuleResponseHandler<ReloadBeanList>() {
            @Override
            public void handle(ReloadBeanList result, Exception e) {
                // The indicator is hidden for every response, failed or not.
                swipeRefreshLayout.setRefreshing(false);

                // On failure, offset and itemsToLoad are left unchanged and the scroll listener is
                // not enabled here, so a later refresh starts over.
                if (result == null) {
                    UIUtil.toast(activity, activity.getString(R.string.unable_retrieve_info_server), UIUtil.ToastType.ERROR);
                    return;
                }

                // Append new items to {reloadList}
                List<ReloadBean> newItems = result.getList();
                reloadList.addAll(newItems);
                // offset grows by the number of items actually returned, and itemsToLoad takes the
                // server total. For a total of 23 and limit 10, offset goes 10, 20, 23, and at 23
                // loadReloadListIfNeeded stops loading and enables the listener.
                offset += newItems.size();
                itemsToLoad = result.getCount();

                // Refresh view adapter
                adapter.notifyDataSetChanged();

                // Enable/Disable scroll listener if needed
                if (recyclerView.itemsBelowLessThen(5)) {	// if current screen is not enough to load any more items
                    // When fewer than five items sit below the visible area, the next page is
                    // requested at once instead of waiting for a scroll, so a short first page
                    // still leads to further loads.
                    loadReloadListIfNeeded();
                } else {
                    scrollListener.enable();
                }
            }
        }, offset, limit, "docdate:DESC");
    }

    /**
     * Load the next page, or re-enable the scroll listener once all items have been loaded.
     */
    public void loadReloadListIfNeeded() {
        // More remains only while offset is below the server total; both start at 0, so before any
        // response this just re-enables the listener.
        if (offset < itemsToLoad) {
            loadReloadList();
        } else {
            scrollListener.enable();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the fetched items and both paging counters so that onActivityCreated can rebuild
        // the list without a server call.
        outState.putParcelableArrayList(KEY_RELOAD_LIST, reloadList);
        outState.putInt(KEY_ITEMS_TO_LOAD, itemsToLoad);
        outState.putInt(KEY_LIST_OFFSET, offset);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds ReloadBean items to ReloadViewHolder using the list_item_reload layout, with
     * ReloadBean.class given to the generic base.
     */
    public class ReloadViewAdapter extends GenericViewAdapter<ReloadBean, ReloadViewHolder> {
        ReloadViewAdapter() {
            super(ReloadBean.class);
        }
        @Override
        public int getLayoutId() {
            return R.layout.list_item_reload;
        }

    }

    /**
     * Icon the base fragment uses for the floating button that opens the reload options.
     */
    @Override
    public Integer getFabIcon() {
        return R.drawable.ic_attach_money_white_24dp;
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.reload);
    }


    /**
     * Reads the top-up choice, council and customer details from the payment dialog. If either
     * spinner has no selection it only shows a toast. Otherwise it asks the server for gateway
     * settings with an OrderRequest (council, device "A", from "CS", app version, amount), and if
     * online payment is enabled it launches MOLPayActivity with request code 9999.
     */
    public void startPaymentGateway(AlertDialog dialog){

        final EditText txt_customer_name = dialog.findViewById(R.id.txt_customer_name);
        final EditText txt_email = dialog.findViewById(R.id.txt_email);
        final EditText txt_phone = dialog.findViewById(R.id.txt_phone);
        Spinner topUpSpinner = dialog.findViewById(R.id.spr_topup);
        Spinner councilSpinner = dialog.findViewById(R.id.spr_council);

        final Combo topup = (Combo) topUpSpinner.getSelectedItem();
        Council selected = (Council)councilSpinner.getSelectedItem();

        if(ValidationUtil.isNull(topup) || ValidationUtil.isNull(selected)){
            UIUtil.toast(activity, getActivity().getString(R.string.invalid_input), UIUtil.ToastType.ERROR);
            return;
        }

        // Stored in the field so onActivityResult can attach it to the gateway result after the
        // payment activity returns.
        selectedCouncilId = selected.getCouncilid();

        _progressDialog = UIUtil.progress(activity, getActivity().getString(R.string.title_payment),
                getActivity().getString(R.string.progress_loading));
        _progressDialog.show();

        OrderRequest orderRequest = new OrderRequest();

        orderRequest.setCouncilId(selectedCouncilId);
        orderRequest.setDeviceType("A");
        orderRequest.setFromType("CS");
        orderRequest.setVersion(getResourceString(R.string.app_version));
        // The top-up value string is parsed as a double, then turned into a BigDecimal through its
        // decimal string; for example "50" becomes 50.0.
        orderRequest.setOrderAmt(BigDecimal.valueOf(Double.valueOf(topup.getValue())));

        CommHelper.paymentModule.getMobilePaymentGateway(new ModuleResponseHandler<PaymentGatewayBean>() {
            @Override
            public void handle(PaymentGatewayBean result, Exception e) {
                // A null result or a server flag of MP_ENABLED false ends the flow with a toast or
                // an alert carrying the server's message, and the progress dialog is closed on
                // each path.
                if (ValidateUtil.isNull(result)) {
                    UIUtil.toast(activity, activity.getString(R.string.unable_retrieve_server_info), UIUtil.ToastType.ERROR);
                    dismissProgressDialog();
                    return;
                }

                if(!result.isMP_ENABLED()){
                    UIUtil.alert(activity, activity.getString(R.string.payment_info),
                            result.getMP_ENABLED_MSG());
                    dismissProgressDialog();
                    return;
                }

                dismissProgressDialog();

                // Gateway request for MOLPayActivity: amount and bill description come from the
                // top-up choice, account, merchant, order and channel fields from the server's
                // settings, and name, email and phone from the dialog text boxes as typed.
                Map<String,Object> mapRequest = new HashMap<>();
                mapRequest.put("mp_amount", topup.getValue());
                mapRequest.put("mp_username", result.getMP_USERNAME());
                mapRequest.put("mp_password", result.getMP_PASSWORD());
                mapRequest.put("mp_merchant_ID", result.getMP_MERCHANT_ID());
                mapRequest.put("mp_app_name", result.getMP_APP_NAME());
                mapRequest.put("mp_order_ID", result.getMP_ORDER_ID());
                mapRequest.put("mp_currency", result.getMP_CURRENCY());
                mapRequest.put("mp_country", result.getMP_COUNTRY());
                mapRequest.put("mp_verification_key", result.getMP_VERIFICATION_KEY());
                mapRequest.put("mp_channel", result.getMP_CHANNEL());
                mapRequest.put("mp_bill_description", "Sample Council Spot Reload " + topup.getText());
                mapRequest.put("mp_bill_name", txt_customer_name.getText().toString());
                mapRequest.put("mp_bill_email", txt_email.getText().toString());
                mapRequest.put("mp_bill_mobile", txt_phone.getText().toString());
                // Channel editing is always off, form editing follows the server flag, and
                // transaction id and request type are sent empty.
                mapRequest.put("mp_channel_editing",false);
                mapRequest.put("mp_editing_enabled",result.isMP_EDITING_ENABLED());
                mapRequest.put("mp_transaction_id","");
                mapRequest.put("mp_request_type","");

                Intent paymentGateway = new Intent(activity , MOLPayActivity.class);
                // Cast to HashMap so the map goes into the intent as a Serializable extra.
                paymentGateway.putExtra("paymentDetails", (HashMap<String, Object>)mapRequest);

                // The handler can run after the fragment has been detached. Calling
                // startActivityForResult then would throw, so the launch is skipped in that case.
                if(isAdded()) {
                    startActivityForResult(paymentGateway, 9999);
                }

            }
        }, orderRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999 pairs with the request code used in startPaymentGateway; any other code is passed
        // to super.
        if (requestCode == 9999) {
            MOLPayMobileResponse paymentMobileResponse;
            String molPayMsg;
            // Any result other than RESULT_OK is reported as an abnormal failure and the reload
            // list refreshed.
            if (resultCode == Activity.RESULT_OK) {
                // The payment activity returns its outcome as a JSON string in the
                // "transactionResult" extra, which is parsed into MOLPayMobileResponse.
                String result = data.getStringExtra("transactionResult");
                Log.d("MOLPAY","MOLPay result = " + data.getStringExtra("transactionResult"));
                paymentMobileResponse = JsonUtil.fromJson(result, MOLPayMobileResponse.class);
                // An unparseable result or a non-empty error field shows a communication alert and
                // returns without refreshing the list.
                if(ValidationUtil.isNull(paymentMobileResponse) || ValidationUtil.nonNullAndNotEmpty(paymentMobileResponse.getError())) {
                    UIUtil.alert(activity, getActivity().getString(R.string.communication_fail),
                            getActivity().getString(R.string.err_communication_fail));
                    return;
                }
                // Adds the raw JSON, the council chosen before the payment, and the same
                // from-type, version and device type as the order request before sending it on.
                paymentMobileResponse.setOri_response(result);
                paymentMobileResponse.setCouncilId(selectedCouncilId);
                paymentMobileResponse.setFromType("CS");
                paymentMobileResponse.setVersion(getResourceString(R.string.app_version));
                paymentMobileResponse.setDevicetype("A");

                // Status code "00" maps to pgStatus "S" and "11" to "F", compared
                // case-insensitively; any other code, including null, maps to "P".
                if ("00".equalsIgnoreCase(paymentMobileResponse.getStatus_code())) {
                    paymentMobileResponse.setPgStatus("S");
                } else if ("11".equalsIgnoreCase(paymentMobileResponse.getStatus_code())) {
                    paymentMobileResponse.setPgStatus("F");
                } else {
                    paymentMobileResponse.setPgStatus("P");
                }

                // The amount fills %s between the two resource strings, for example
                // "<online_payment> RM 10.00 <parking_acc_updated>" for an amount of 10.00.
                molPayMsg = String.format(getActivity().getString(R.string.online_payment) + " RM %s " + getActivity().getString(R.string.parking_acc_updated), paymentMobileResponse.getAmount());

                // The server records the result; createPayment then shows it and refreshes the list.
                createPayment(paymentMobileResponse, molPayMsg);
                return;
            } else {
                // A non-OK result, such as the payment screen being closed, shows the
                // abnormal-failure alert and falls through to the list refresh below.
                UIUtil.alert(activity, getActivity().getString(R.string.title_transaction_fail),  getActivity().getString(R.string.abnormal_transaction_fail));

                dismissProgressDialog();
            }

            // refresh the reload list
            reloadReloadList();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Sends the gateway result to the server with its own progress dialog, separate from
     * _progressDialog and closed through the overload that takes it. When the server answers "0",
     * pgStatus decides the outcome. "S" shows success, refreshes the list and updates the
     * activity's latest reload with the server's amount and date. "P" shows the pending alert and
     * refreshes the list, while "F" shows the failure alert without refreshing.
     */
    public void createPayment(MOLPayMobileResponse molPayMobileResponse, final String molPayMsg) {
        final ProgressDialog progressDialog = UIUtil.progress(activity, getActivity().getString(R.string.payment_progress),  getActivity().getString(R.string.do_not_close_app));
        progressDialog.show();
        try {
            CommHelper.paymentModule.createPaymentGateway(new ModuleResponseHandler<PaymentResponse>() {
                @Override
                public void handle(PaymentResponse result, Exception e) {

                    // Either a null result or any exception counts as failure.
                    if (result == null || e != null) {
                        UIUtil.toast(activity, activity.getString(R.string.err_unable_make_pay), UIUtil.ToastType.ERROR);
                        dismissProgressDialog(progressDialog);
                        return;
                    }

                    // msg is only set for non-zero response codes, so the toast below appears only
                    // in that case; the "0" branches report through alerts.
                    UIUtil.ToastType toastType = null;
                    String msg = null;

                    switch (result.getResponseCode()) {
                        case "0":
                            if("S".equalsIgnoreCase(molPayMobileResponse.getPgStatus())) {
                                toastType = UIUtil.ToastType.SUCCESS;
                                UIUtil.alert(activity, activity.getString(R.string.transaction_success), molPayMsg);
                                // refresh the reload list
                                reloadReloadList();
                                ReloadBean bean = new ReloadBean();
                                bean.setDocamt(result.getPaymentAmt());
                                bean.setDocdate(result.getPaymentDate());
                                activity.updateLatestReload(bean);
                            } else if("P".equalsIgnoreCase(molPayMobileResponse.getPgStatus())) {
                                toastType = UIUtil.ToastType.INFO;
                                UIUtil.alert(activity, activity.getString(R.string.title_transaction_pending),  activity.getString(R.string.err_transaction_pending));
                                // refresh the reload list
                                reloadReloadList();
                            } else if("F".equalsIgnoreCase(molPayMobileResponse.getPgStatus())) {
                                toastType = UIUtil.ToastType.ERROR;
                                UIUtil.alert(activity, activity.getString(R.string.title_transaction_fail),  activity.getString(R.string.err_transaction_fail));
                            }
                            break;
                        default:
                            msg = result.getResponseCode();
                            toastType = UIUtil.ToastType.INFO;
                    }

                    if (msg != null)
                        UIUtil.toast(activity, msg, toastType, UIUtil.ToastPosition.BOTTOM);

                    // Closed on every path through the handler, after the alert or toast.
                    dismissProgressDialog(progressDialog);

                }

            }, molPayMobileResponse);
        } catch (Exception e) {
            // Catches exceptions thrown out of the createPaymentGateway call itself, shows a
            // generic error toast and closes this method's progress dialog.
            e.printStackTrace();
            UIUtil.toast(activity, getActivity().getString(R.string.unexpected_error), UIUtil.ToastType.ERROR, UIUtil.ToastPosition.BOTTOM);
            dismissProgressDialog(progressDialog);
        }
    }
}
