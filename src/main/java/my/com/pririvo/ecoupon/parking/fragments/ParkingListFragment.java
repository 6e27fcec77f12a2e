/*
 * Shows the customer's active parking sessions in a paged grid, together with the account balance,
 * and handles each card's actions and credit top-ups. onActivityCreated wires the views.
 * reloadParkingList resets paging and calls loadParkingList, which asks CommHelper.parkingModule
 * for a page of ten, merges connected sessions and appends them. It then loads further pages
 * straight away or re-enables the scroll listener, whose onLoadMore goes through
 * loadParkingListIfNeeded. Card actions (map, PDF receipt, extend, photo, gallery) arrive through
 * the adapter listener, and the receipt and photo actions are gated by runtime permissions. A
 * top-up runs from the dialog to startPaymentGateway, which starts MOLPayActivity with request
 * code 9999; onActivityResult then records the result on the server and reloads.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.molpay.molpayxdk.MOLPayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.GridSpacingDecoration;
import my.com.pririvo.ecoupon.parking.components.MutableRecyclerOnScrollListener;
import my.com.pririvo.ecoupon.parking.components.VarColumnGridLayoutManager;
import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;
import my.com.pririvo.ecoupon.parking.components.viewholders.ParkingViewHolder;
import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;
import my.com.pririvo.ecoupon.parking.constants.ActivityRequestCode;
import my.com.pririvo.ecoupon.parking.model.beans.ActiveParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.Parking;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingId;
import my.com.pririvo.ecoupon.parking.model.beans.PaymentGatewayBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Combo;
import my.com.pririvo.ecoupon.parking.model.beans.request.OrderRequest;
import my.com.pririvo.ecoupon.parking.model.beans.response.MOLPayMobileResponse;
import my.com.pririvo.ecoupon.parking.model.beans.response.PaymentResponse;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.FileUtil;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.ecoupon.parking.util.ParkingUtil;
import my.com.pririvo.ecoupon.parking.util.StringUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.ecoupon.parking.util.ValidateUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.ValidationUtil;

/**
 * Displays the list of active parking
 */
public class ParkingListFragment extends BaseFragment {

    public static final String FRAGMENT_NAME = "ParkingListFragment";

    /**
     * Passed to VarColumnGridLayoutManager, together with the vertical orientation, when the grid
     * is built in onActivityCreated.
     */
    private static final int MIN_CARD_WIDTH_DP = 360;
    private static final String KEY_LIST_CRITERIA = "KEY_LIST_CRITERIA";
    private static final String KEY_LIST = "KEY_LIST";
    private static final String KEY_ITEMS_TO_LOAD = "KEY_ITEMS_TO_LOAD";
    private static final String KEY_LIST_OFFSET = "KEY_LIST_OFFSET";
    /**
     * Page size sent with each active parking request. With a server total of 23, the list fills
     * in three requests, at offsets 0, 10 and 20.
     */
    private static final int limit = 10;
    /**
     * Refreshes the cards once a second. onResume makes a new one and onPause ends it and drops
     * it, so the field is null while the fragment is paused.
     */
    private TimeUpdaterThread timeUpdaterThread;

    private ParkingViewAdapter parkingViewAdapter;
    /**
     * Council chosen in the top-up dialog. It is kept in a field because the gateway result
     * arrives later in onActivityResult, which sends it to the server with the payment record.
     */
    private String selectedCouncilId;
    /**
     * Absolute path of the file handed to the camera by the latest takePhoto call.
     */
    private String lastPhotoPath;
    private String lastDocumentPath;
    private String parkingID;
    /**
     * The card and its position are saved when the photo action starts, so
     * onRequestPermissionsResult can resume the photo once the camera permission is granted.
     */
    private ParkingBean selectedParking;
    private Integer photoViewPosition;
    private Integer pdfViewPosition;

    /**
     * Request criteria for active parking. onActivityCreated gives it an empty ParkingId, so the
     * filter popup can read and set the council id on it directly.
     */
    private Parking criteria;

    /**
     * Items shown by the adapter. loadParkingList appends to it, reloadParkingList clears it, and
     * the adapter is refreshed after each change.
     */
    private ArrayList<ParkingBean> parkingList;
    /**
     * Count of raw items received so far, taken before connected sessions are combined. It
     * therefore matches the server's paging even when combining shortens the list.
     */
    private int offset;
    /**
     * Total count reported by the server on the latest response. It is zero after a reload until
     * the first page answers.
     */
    private int itemsToLoad;

    private RecyclerViewOnEmptySupport recyclerView;

    /**
     * reloadParkingList disables this listener. Each handled page enables it again, unless that
     * page triggers another load straight away.
     */
    private MutableRecyclerOnScrollListener scrollListener;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tv_bal_amt;
    private TextView tv_topup;

    /**
     * When true, the next first-page load may raise the low-balance prompt. onActivityResult
     * clears it before reloading, so the payment result alert stays visible.
     */
    private boolean doAmountChecking = true;

    /**
     * Create new fragment instance
     *
     * @return new fragment instance
     */
    public static Fragment create(int layoutId) {
        // The layout id travels in the arguments bundle, which Android keeps when the fragment is
        // recreated, unlike constructor parameters.
        Bundle arguments = new Bundle();
        arguments.putInt("layout_id", layoutId);
        Fragment fragment = new ParkingListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }



    /* --- Override Fragment lifecycle methods --- */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment, so the filter action would not show.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fresh criteria and an empty list are made on each call, so any earlier council filter is
        // dropped when the activity is recreated.
        criteria = new Parking();
        criteria.setId(new ParkingId());
        parkingList = new ArrayList<>();
        swipeRefreshLayout = activity.findViewById(R.id.swipe_refresher);
        // Pull to refresh restarts paging from offset zero rather than loading the next page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadParkingList();
            }
        });

        parkingViewAdapter = new ParkingViewAdapter();
        // Card buttons report a string action type, and each known string maps to one handler
        // below. Any other string throws IllegalStateException, so a new action type fails loudly
        // instead of doing nothing.
        parkingViewAdapter.setViewHolderActionListener(new GenericViewAdapter.ViewHolderActionListener<ParkingBean>() {
            @Override
            public void onHolderAction(String actionType, int position, ParkingBean parking) {
                switch(actionType) {
                    case "map": {
                        openMap(parking);
                        break;
                    }
                    case "receipt": {
                        // On API 23 and above, storage access is granted at runtime. Below 23 it
                        // was granted at install, so the receipt is shown directly. The permission
                        // is asked for directly; once a rationale is due (the user refused
                        // before), the user is offered the app settings screen instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                        activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            ActivityRequestCode.READ_EXTERNAL_STORAGE);
                                } else {
                                        UIUtil.alert(activity, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, getActivity().getString(R.string.title_permission), getActivity().getString(R.string.permission_read_storage) + "\n" + getActivity().getString(R.string.question_enable));

                                }
                            } else {
                                showCurrentParking(parking);
                            }
                        } else {
                            showCurrentParking(parking);
                        }
                        break;
                    }
                    case "extend": {
                        activity.extendParking(parking);
                        break;
                    }
                    case "photo": {
                        // Saved before any permission check, so a camera grant arriving later in
                        // onRequestPermissionsResult can resume with the same card.
                        selectedParking = parking;
                        photoViewPosition = position;
                        // Follows the same request-or-settings pattern as the receipt case, but
                        // the camera is checked before storage, so one tap asks for at most one
                        // permission. Below API 23 both were granted at install, and the camera
                        // opens at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                        activity, Manifest.permission.CAMERA)) {

                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.CAMERA},
                                            ActivityRequestCode.CAMERA);
                                } else {
                                        UIUtil.alert(activity, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, getString(R.string.title_permission), getString(R.string.permission_cam) + " \n" + getActivity().getString(R.string.question_enable));
                                }
                            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                        activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            ActivityRequestCode.READ_EXTERNAL_STORAGE);
                                } else {
                                        UIUtil.alert(activity, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, getString(R.string.title_permission), getString(R.string.permission_read_storage) + "\n" + getActivity().getString(R.string.question_enable));

                                }
                            } else {
                                takePhoto(position, parking);
                            }
                        } else {
                            takePhoto(position, parking);
                        }
                        break;
                    }
                    case "show-photos": {
                        showPhotos(parking);
                        break;
                    }
                    default:
                        throw new IllegalStateException("Unexpected value: " + actionType);
                }
            }
        });
        // The same list object is later changed in place and refreshed with the no-argument
        // notifyDataSetChanged call.
        parkingViewAdapter.notifyDataSetChanged(parkingList);

        recyclerView = activity.findViewById(R.id.recycler_view);
        View emptyView = activity.findViewById(R.id.txt_empty_parking);

        activity.applyContentPadding(recyclerView);
        VarColumnGridLayoutManager layoutManager = new VarColumnGridLayoutManager(getActivity(), MIN_CARD_WIDTH_DP, LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(parkingViewAdapter);
        recyclerView.setEmptyView(emptyView);

        // Scrolling near the end calls onLoadMore, which loads the next page only while offset is
        // below the server total; otherwise it just re-enables the listener.
        scrollListener = new MutableRecyclerOnScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadParkingListIfNeeded();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(GridSpacingDecoration.newGridSpacingFAB());

        // The FAB opens the create parking options unless the activity demands an app update
        // first. If that check throws, the options dialog is still offered.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(activity.forceUpdateApp){
                        activity.showAppUpdate(activity.appUpdateMsg);
                    }else{
                        // Showing a dialog on an activity that is closing can fail with a window
                        // error, so the dialog opens only while the activity is live.
                        if ( ! getActivity().isFinishing()) {
                            showParkingOptionsDialog();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();

                    if ( ! isFinishing()) {
                        showParkingOptionsDialog();
                    }
                }
            }
        });

        // Both branches reload from offset zero, because the list itself is not saved in the
        // bundle. After a restore, the scroll listener is enabled at once instead of waiting for
        // the first page.
        if (savedInstanceState == null) {
            reloadParkingList();
        } else {
            // Restore saved state
            reloadParkingList();
            scrollListener.enable();
        }
        tv_bal_amt = activity.findViewById(R.id.tv_bal_amt);
        tv_topup = activity.findViewById(R.id.tv_topup);
        // A top-up follows the same rule as the FAB: a forced app update takes priority, and an
        // exception still opens the top-up dialog.
        tv_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(activity.forceUpdateApp){
                        activity.showAppUpdate(activity.appUpdateMsg);
                    }else{
                        showReloadCreditCardDialog();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showReloadCreditCardDialog();
                }

            }
        });
    }

    private void testDialogConnectError() {
        UIUtil.dialogOneButtonWithoutCancel(new UIUtil.OnClickListener(){
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                if (type == UIUtil.ButtonType.POSITIVE) {
                    restartActivity();
                }
            }
        }, activity, "CONNECTION ERROR", "Something went wrong. Check your connection and try again.", "TRY AGAIN");
    }

    /**
     * Only the positive button continues. The dialog itself is passed on because its views hold
     * the customer details, the top-up choice and the council.
     */
    private void showReloadCreditCardDialog(){
        UIUtil.paymentDialog(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                if (type == UIUtil.ButtonType.POSITIVE) {
                    startPaymentGateway(dialog);
                }
            }
        }, activity);
    }

    /**
     * Reads the top-up dialog and asks the server for gateway settings for the chosen council and
     * amount. It then starts MOLPayActivity with request code 9999, whose result arrives in
     * onActivityResult.
     */
    public void startPaymentGateway(AlertDialog dialog){

        EditText txt_customer_name = dialog.findViewById(R.id.txt_customer_name);
        EditText txt_email = dialog.findViewById(R.id.txt_email);
        EditText txt_phone = dialog.findViewById(R.id.txt_phone);
        Spinner spr_topup = dialog.findViewById(R.id.spr_topup);
        Spinner spr_council = dialog.findViewById(R.id.spr_council);
        Council selected_council = null;
        Combo selected_topup = null;

        selected_topup = (Combo) spr_topup.getSelectedItem();
        selected_council = (Council) spr_council.getSelectedItem();

        // Both spinners need a selection; otherwise nothing is sent and no progress dialog opens.
        if (ValidationUtil.isNull(selected_topup) || ValidationUtil.isNull(selected_council)) {
            UIUtil.toast(activity, "Invalid input. Please try again.", UIUtil.ToastType.ERROR);
            return;
        }

        // Stored in the field, not a local, because onActivityResult needs it after the gateway
        // returns.
        selectedCouncilId = selected_council.getCouncilid();

        // Shown before the request and dismissed in each branch of the handler, including when no
        // response arrives.
        _progressDialog = UIUtil.progress(activity, getString(R.string.title_payment), getActivity().getString(R.string.progress_loading));
        _progressDialog.show();

        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setCouncilId(selectedCouncilId);
        // The same device type and source values are set again on the gateway result in
        // onActivityResult.
        orderRequest.setDeviceType("A");
        orderRequest.setFromType("CS");
        orderRequest.setVersion(getResourceString(R.string.app_version));
        // The top-up value is a string parsed as a double, so a choice of "20" becomes an order
        // amount of 20.0.
        orderRequest.setOrderAmt( BigDecimal.valueOf( Double.valueOf(selected_topup.getValue()) ) );

        // A final copy, so the anonymous handler below can read the selection.
        final Combo topup = selected_topup;

         CommHelper.paymentModule.getMobilePaymentGateway(new ModuleResponseHandler<PaymentGatewayBean>() {
             @Override
             public void handle(PaymentGatewayBean _response, Exception _e) {
                 // With no response, the gateway is never started, and the user sees a toast.
                 if (ValidateUtil.isNull(_response)) {
                     UIUtil.toast(activity, activity.getString(R.string.unable_retrieve_server_info), UIUtil.ToastType.ERROR);
                     dismissProgressDialog();
                     return;
                 }
                 // The server can switch online payment off; in that case its message is shown
                 // instead of the gateway.
                 if (!_response.isMP_ENABLED()) {
                     UIUtil.alert(activity,activity.getString(R.string.payment_info), _response.getMP_ENABLED_MSG());
                     dismissProgressDialog();
                     return;
                 } else {
                     dismissProgressDialog();

                     // The map uses the gateway library's payment detail keys. The amount and bill
                     // description come from the top-up choice, the bill name, email and mobile
                     // from the dialog's text fields, and the merchant, order and channel values
                     // from the server response.
                     HashMap<String, Object> paymentDetails = new HashMap<>();
                     paymentDetails.put("mp_amount", topup.getValue());
                     paymentDetails.put("mp_username", _response.getMP_USERNAME());
                     paymentDetails.put("mp_password", _response.getMP_PASSWORD());
                     paymentDetails.put("mp_merchant_ID", _response.getMP_MERCHANT_ID());
                     paymentDetails.put("mp_app_name", _response.getMP_APP_NAME());
                     paymentDetails.put("mp_order_ID", _response.getMP_ORDER_ID());
                     paymentDetails.put("mp_currency", _response.getMP_CURRENCY());
                     paymentDetails.put("mp_country", _response.getMP_COUNTRY());
                     paymentDetails.put("mp_verification_key", _response.getMP_VERIFICATION_KEY());
                     paymentDetails.put("mp_channel", _response.getMP_CHANNEL());
                     paymentDetails.put("mp_bill_description", "EXA Spot Reload " + topup.getText());
                     paymentDetails.put("mp_bill_name",txt_customer_name.getText().toString());
                     paymentDetails.put("mp_bill_email", txt_email.getText().toString());
                     paymentDetails.put("mp_bill_mobile", txt_phone.getText().toString());
                     paymentDetails.put("mp_channel_editing", false);                                //(optional)
                     paymentDetails.put("mp_editing_enabled", _response.isMP_EDITING_ENABLED());     //(optional)
                     paymentDetails.put("mp_transaction_id", "");
                     paymentDetails.put("mp_request_type", "");

                     Intent intent = new Intent(activity, MOLPayActivity.class);
                     intent.putExtra("paymentDetails", paymentDetails);

                     // The response can arrive after the fragment has left its activity, and
                     // startActivityForResult on a detached fragment throws. The gateway is
                     // therefore started only while the fragment is attached.
                     if (isAdded()) {
                         // Calling through the fragment sends the result back to this fragment's
                         // onActivityResult under request code 9999.
                         ParkingListFragment.this.startActivityForResult(intent, 9999);
                     }

                 }
             }
         }, orderRequest);

    }

    /**
     * The gateway's result for a top-up comes back here (request 9999). It is sent to the server,
     * which credits a paid one, then shown; the list is loaded again for the new balance, once
     * without the low-balance prompt over the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, the camera capture included, go to the base class.
        if (requestCode != 9999) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The result string is read only on RESULT_OK; any other result code leaves it null.
        final String result = resultCode == Activity.RESULT_OK ? data.getStringExtra("transactionResult") : null;
        final MOLPayMobileResponse response = JsonUtil.fromJson(result, MOLPayMobileResponse.class);
        // If no parsed response is available, or its error field has text, the failure alert is
        // shown and nothing is sent to the server.
        if (response == null || ValidationUtil.nonNullAndNotEmpty(response.getError())) {
            UIUtil.alert(activity, activity.getString(R.string.title_transaction_fail), activity.getString(R.string.abnormal_transaction_fail));
            return;
        }
        // The raw result string is kept beside the parsed fields, so the server receives both.
        response.setOri_response(result);
        response.setCouncilId(selectedCouncilId);
        response.setFromType("CS");
        response.setVersion(getResourceString(R.string.app_version));
        response.setDevicetype("A");
        // Maps the gateway status code to a single letter: "00" gives S, "11" gives F, and any
        // other code, such as "22", gives P. The alerts below are chosen from this letter.
        response.setPgStatus("00".equals(response.getStatus_code()) ? "S" : "11".equals(response.getStatus_code()) ? "F" : "P");
        CommHelper.paymentModule.createPaymentGateway(new ModuleResponseHandler<PaymentResponse>() {
            @Override
            public void handle(PaymentResponse _response, Exception _e) {
                // A response code of "0" means the server accepted the record. Anything else, or
                // no response at all, ends with an error toast, and the list is left as it is.
                if (_response == null || !"0".equals(_response.getResponseCode())) {
                    UIUtil.toast(activity, activity.getString(R.string.err_unable_make_pay), UIUtil.ToastType.ERROR);
                    return;
                }
                if ("S".equals(response.getPgStatus())) {
                    UIUtil.alert(activity, activity.getString(R.string.transaction_success), activity.getString(R.string.online_payment)
                            + " RM " + FormatUtil.format2Decimal(_response.getPaymentAmt()) + " " + activity.getString(R.string.parking_acc_updated));
                    // Only a successful payment updates the latest reload in the activity, using
                    // the amount and date returned by the server.
                    ReloadBean bean = new ReloadBean();
                    bean.setDocamt(_response.getPaymentAmt());
                    bean.setDocdate(_response.getPaymentDate());
                    activity.updateLatestReload(bean);
                } else if ("F".equals(response.getPgStatus())) {
                    UIUtil.alert(activity, activity.getString(R.string.title_transaction_fail), activity.getString(R.string.err_transaction_fail));
                } else {
                    UIUtil.alert(activity, activity.getString(R.string.title_transaction_pending), activity.getString(R.string.err_transaction_pending));
                }
                // Set just before the reload, so that load skips the low-balance prompt that would
                // otherwise cover the alert above.
                doAmountChecking = false;
                reloadParkingList();
            }
        }, response);
    }

    public void btn_receipt(ParkingBean parking) {
        activity.updateLatestParking();
        Toast.makeText(getActivity(), String.valueOf(timeUpdaterThread), Toast.LENGTH_SHORT).show();
    }
    /**
     * Opens the gallery dialog for the card's parking id.
     */
    public void showPhotos(ParkingBean parking) {
        activity.showParkingGalleryDialog(parking.getParkingid(), null, false);
    }
    /**
     * Keeps the card position in the field and hands the parking id to the capture method below.
     */
    public void takePhoto(int position, ParkingBean parking) {
        photoViewPosition = position;
        takePhoto(parking.getParkingid());
    }

    /**
     * Starts the camera with an output file for this parking id. The file is shared through a
     * FileProvider authority built from the package name plus ".provider", and getUriForFile
     * throws if no provider is declared under that authority.
     */
    public void takePhoto(String parkingID) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create new photo file
        File photoFile = FileUtil.getNewPhotoFile(parkingID);
        takePhotoIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                        activity,
                        activity.getApplicationContext().getPackageName() + ".provider",
                        photoFile)
        );
        // The path is kept so the result for this request can find the new photo.
        lastPhotoPath = photoFile.getAbsolutePath();
        // The capture result arrives under PARKING_IMAGE_CAPTURE, which this class's
        // onActivityResult passes to the base class.
        startActivityForResult(takePhotoIntent, ActivityRequestCode.PARKING_IMAGE_CAPTURE);
    }

    /**
     * Builds a geo URI whose query carries a label (council id, vehicle id, date and time range)
     * and the parking coordinates, then opens it in a map app.
     */
    public void openMap(ParkingBean parking) {
        String label = parking.getCouncilid()
                + " - " + parking.getVehicleid()
                + getActivity().getString(R.string.park_on)
                + DateUtil.formatDate(parking.getStarttime())
                + " (" + DateUtil.formatRangeTimeOnly(parking.getStarttime(), parking.getEndtime()) + ")";

        String uri = String.format(Locale.ENGLISH, "geo:0,0?q=")
                + Uri.encode(String.format("%s@%s,%s", label, parking.getLatitude(), parking.getLongitude()), "UTF-8");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // The map opens only when some installed app can handle the geo URI. Otherwise nothing
        // happens, which avoids ActivityNotFoundException.
        if(intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Load the next page of Parking, or re-enable the infinite scroll listener once all Parking
     * has been loaded
     */
    public void loadParkingListIfNeeded() {
        // offset is compared with the total reported by the server.
        if(offset < itemsToLoad) {
            loadParkingList();
        } else {
            scrollListener.enable();
        }
    }

    /**
     * Reload all Parking from data source
     */
    public void reloadParkingList() {
        // The listener is turned off first, so a scroll during the reload cannot request a page
        // with the old offset. The page handler turns it back on.
        scrollListener.disable();
        parkingList.clear();
        // With itemsToLoad at zero, no total is known until the first page answers.
        itemsToLoad = 0;
        offset = 0;
        loadParkingList();
    }

    private void showParkingOptionsDialog() {
        UIUtil.parkingOptionsDialog(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {

                final RadioButton radioMyParking = dialog.findViewById(R.id.radio_my_parking);
                final RadioButton radioParkingForOthers = dialog.findViewById(R.id.radio_parking_for_others);

                if (type == UIUtil.ButtonType.POSITIVE) {
                    if (radioMyParking.isChecked()) {
                        //Make parking for self
                        activity.showCreateParkingDialog(false, true, false);
                    } else if(radioParkingForOthers.isChecked()){
                        //Make parking for others
                        activity.showCreateParkingDialog(false, false, false);
                    }
                }
            }
        }, MainActivity.getInstance());
    }

    /**
     * Load Parking to the list
     */
    public void loadParkingList() {
        // Expired sessions are not requested. The request passes the current offset and limit and
        // sorts by start time, newest first.
        Boolean showExpired = false;
        // Set refreshing indicator
        if(!swipeRefreshLayout.isRefreshing()) {
            // Posting the runnable makes setRefreshing run on the UI thread after the current
            // work. The check skips this when a pull to refresh has already turned the indicator
            // on.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        // Send request to REST Service
        CommHelper.parkingModule.getActiveParking(new ModuleResponseHandler<ActiveParkingBean>() {
            @Override
            public void handle(ActiveParkingBean _response, Exception _e) {
                // Cleared first, so every outcome, failure included, stops the indicator.
                swipeRefreshLayout.setRefreshing(false);
                // With no response, a toast appears only when an exception came with it. The
                // scroll listener stays off until the next reload.
                if(_response == null) {
                    if (_e!=null){
                        UIUtil.toast(activity,activity.getString(R.string.unable_load_parking), UIUtil.ToastType.ERROR);
                    }
                    return;
                }

                // The balance stays zero when the account list is empty or missing. The label is
                // updated only when the list is present, and then uses its first entry.
                BigDecimal balAmt = BigDecimal.ZERO;
                if(_response.getCustomerAccountBean()!=null){
                    if (_response.getCustomerAccountBean().size()==0){
                        balAmt = BigDecimal.ZERO;
                    }else{
                        balAmt = _response.getCustomerAccountBean().get(0).getBalamt();
                    }
                    tv_bal_amt.setText("RM "+ FormatUtil.format2Decimal(balAmt));
                }

                // offset grows by the raw page size before combining, so the next request starts
                // after every item the server has already sent.
                List<ParkingBean> newItems = _response.getParkingBean().getList();
                int count = newItems.size();
                offset += count;
                itemsToLoad = _response.getParkingBean().getCount();
                // Sorting by vehicle, then by start time, puts each vehicle's sessions side by
                // side for getCombinedParking. The result is sorted again by start time for
                // display.
                ParkingUtil.sortByVehicleIdStartTime(newItems);
                newItems = ParkingUtil.getCombinedParking(newItems);
                ParkingUtil.sortByStartTime(newItems);
                // A session can be split across two pages. When ParkingUtil finds the first new
                // item connected to the last shown item for the same vehicle, the new item takes
                // the shown item's end time and both durations, and the shown item is removed. For
                // example, durations of 30 and 60 give one card of 90 that ends at the removed
                // item's end time.
                if(parkingList.size() > 0 && newItems.size() > 0) {
                    int lastIndex = parkingList.size() - 1;
                    ParkingBean lastItem = parkingList.get(lastIndex);
                    ParkingBean firstNewItem = newItems.get(0);
                    if(ParkingUtil.sameVehicleAndStartTimeConnected(firstNewItem, lastItem)) {
                        firstNewItem.setEndtime(lastItem.getEndtime());
                        firstNewItem.setDuration(
                                firstNewItem.getDuration()
                                + lastItem.getDuration()
                        );
                        parkingList.remove(lastIndex);
                    }
                }
                parkingList.addAll(newItems);
                parkingViewAdapter.notifyDataSetChanged();
                // When recyclerView.itemsBelowLessThen(5) holds, the next page is requested
                // straight away. Otherwise loading waits for the scroll listener.
                if(recyclerView.itemsBelowLessThen(5)) {
                    loadParkingListIfNeeded();
                } else {
                    // Reactive infinite scroll listener
                    scrollListener.enable();
                }

                // doAmountChecking allows a single load to skip the balance check. After a skipped
                // check the flag is set back to true, so the next load checks again. Only the
                // first page is checked (offset then equals its count), not each next page.
                if (doAmountChecking && offset == count){
                    // compareTo returns -1 for a balance below one, so 0.50 raises the top-up
                    // prompt and 1.00 does not.
                    if (balAmt.compareTo(BigDecimal.ONE)==-1){
                        UIUtil.confirm(new UIUtil.OnClickListener(){
                            @Override
                            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                                if( type == UIUtil.ButtonType.POSITIVE ){
                                    showReloadCreditCardDialog();
                                }
                            }
                        }, activity, activity.getString(R.string.balance_amount), activity.getString(R.string.balance_low), "OK");
                    }else{
                        // No active parking: open the create parking options
                        if(count == 0) floatingActionButton.performClick();
                    }

                }else{
                    doAmountChecking = true;
                }
            }
        }, criteria,
                offset, limit,
                showExpired, null, "starttime:DESC");
    }

    /**
     * Only the council in criteria is filtered. A reload runs only when the chosen council differs
     * from the current one, so confirming the same council leaves the list and offset as they are.
     */
    private void showFilterPopup() {
        UIUtil.parkingFilterDialog(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                if(type == UIUtil.ButtonType.POSITIVE) {
                    final Spinner councilSpinner = dialog.findViewById(R.id.spr_council);
                    final Council selectedCouncil = (Council) councilSpinner.getSelectedItem();
                    final String selectedCouncilId = selectedCouncil.getCouncilid();
                    if(!StringUtil.areEqual(selectedCouncilId, criteria.getId().getCouncilid())) {
                        criteria.getId().setCouncilid(selectedCouncilId);
                        // Some field(s) changed, search again with new criteria
                        reloadParkingList();
                    }
                }
            }
        }, activity, criteria);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_filter_parking: {
                // Filter parking option selected
                showFilterPopup();
                return true;
            }
            default: {
                // Handle default options
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public void onResume() {
        // The thread starts inside its own constructor, so the per-second refresh begins here and
        // runs until onPause.
        timeUpdaterThread = new TimeUpdaterThread();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // end only clears the flag: the thread leaves its loop when it next checks after a sleep.
        // The field is dropped at once, so onResume builds a new thread.
        timeUpdaterThread.end();
        timeUpdaterThread = null;
    }

    @Override
    public Integer getFabIcon() {
        return R.drawable.ic_local_parking_white_24dp;
    }


    /*---------------------------------------
    ***** VIEW ADAPTERS ***************
    -----------------------------------------*/

    private class ParkingViewAdapter extends GenericViewAdapter<ParkingBean, ParkingViewHolder> {
        /**
         * Adapter over ParkingBean items with list_item_parking as the item layout. Its holder
         * actions reach the listener set in onActivityCreated.
         */
        @Override
        public int getLayoutId() {
            return R.layout.list_item_parking;
        }

        /**
         * Constructor
         */
        public ParkingViewAdapter() {
            super(ParkingBean.class);
        }
    }

    /**
     * Makes the adapter bind every card again once a second. The sleep runs on this thread, and
     * only the notify is posted to the UI thread, since views may be touched only there.
     */
    public class TimeUpdaterThread extends Thread {
        private boolean running = true;
        public TimeUpdaterThread() { start(); }
        public void work() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ParkingListFragment.this.parkingViewAdapter.notifyDataSetChanged();
                }
            });
        }
        public void end() { running = false; }
        public void run() {
            // running is checked before each one-second sleep. An interrupted sleep is ignored,
            // and the refresh still runs after it.
            while(true == running) {
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException ie) {
                }
                work();
            }
        }
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_active_park);
    }

    /**
     * Only the camera request code is handled here; storage and all other codes go to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This case matches the camera request above. It resumes the photo with the parking
            // saved before the request.
            case ActivityRequestCode.CAMERA: {
                // An empty result array comes from a cancelled request and counts as a denial
                // here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The photo action sets selectedParking before asking. If it is null, there is
                    // no card to resume, and an error toast is shown instead.
                    if (ValidationUtil.nonNull(selectedParking)) {
                        takePhoto(photoViewPosition, selectedParking);
                    }else{
                        UIUtil.toast(activity,getActivity().getString(R.string.fail_open_camera), UIUtil.ToastType.ERROR);
                    }
                } else {

                    UIUtil.toast(activity, getActivity().getString(R.string.permission_denied), UIUtil.ToastType.ERROR);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the stored customer and shows the parking in a dialog. The positive button writes a
     * PDF receipt for the same parking and customer.
     */
    public void showCurrentParking (final ParkingBean parking){
        final Customer customer = DBHelper.getCustomer(activity, false);
        UIUtil.parkingDialog(new UIUtil.OnClickListener(){
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType type) {
                if( type == UIUtil.ButtonType.POSITIVE ){
                    createPdf(parking, customer);
                }
            }
        }, activity, parking, customer);
    }

    /**
     * Draws a one-page receipt at fixed coordinates and writes it to a Parking Receipt folder on
     * external storage, named by the parking id. It then reports the saved path, or the error, in
     * a toast.
     */
    private void createPdf(ParkingBean parking, Customer customer){

        PdfDocument pdfDocument = new PdfDocument();

        // The page is 600 by 900 PostScript points and is numbered 1; every drawText position
        // below assumes this size.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(600,900,1).create();

        PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);

        Canvas canvas = myPage.getCanvas();

        Paint myPaint = new Paint();
        // The bold size-30 paint is used only for the heading; every other line uses the black
        // size-23 paint.
        Paint title = new Paint();

        myPaint.setColor(Color.BLACK);
        myPaint.setTextSize(23);

        title.setTextSize(30);

        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        canvas.drawText("EXAMPLE AUTHORITY", 130, 120, myPaint);
        canvas.drawText("PO BOX 000, 00000 SAMPLETOWN", 100, 150, myPaint);
        canvas.drawText("HOTLINE : 1300000000", 170, 175, myPaint);
        canvas.drawText("NO. SST : X00-0000-00000000", 160, 200, myPaint);
        canvas.drawText("RECEIPT", 250, 300, title);
        canvas.drawText("=======================================", 50, 350, myPaint);
        // Field rows sit 50 apart, from 400 to 650, between the two rule lines at 350 and 700. The
        // customer's email fills the account row.
        canvas.drawText("Receipt No.           :  "+parking.getParkingid(), 40, 400, myPaint);
        canvas.drawText("Parking Date        :   "+DateUtil.formatDate(parking.getStarttime()), 40, 450, myPaint);
        canvas.drawText("Parking Time       :   "+DateUtil.formatRangeTimeOnly(parking.getStarttime(), parking.getEndtime()), 40, 500, myPaint);
        canvas.drawText("From Account      :   "+customer.getEmail(), 40, 550, myPaint);
        canvas.drawText("Vehicle No.            :   "+parking.getVehicleid(), 40, 600, myPaint);
        // The amount is printed after RM exactly as the bean returns it.
        canvas.drawText("Parking Amount   :   RM "+parking.getAmount(), 40, 650, myPaint);
        canvas.drawText("=======================================", 50, 700, myPaint);

        pdfDocument.finishPage(myPage);

        // The folder is created when missing, so the first receipt can be written; mkdirs also
        // creates any missing parent folders.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/Parking Receipt/";
        final File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is named by parking id, so saving the same parking again writes over the
        // earlier file.
        String targetPDF =  filePath + parking.getParkingid()+".pdf";
        File filePDF = new File(targetPDF);
        try {
            pdfDocument.writeTo(new FileOutputStream(filePDF));
            Toast.makeText(activity, getActivity().getString(R.string.receipt_save) + filePath + parking.getParkingid()+".pdf", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("main", "error " + e.toString());
            Toast.makeText(activity, "Something wrong: " + e.toString(),  Toast.LENGTH_LONG).show();
        }
        // Closed after both success and failure, which releases the document's pages.
        pdfDocument.close();
    }

}
