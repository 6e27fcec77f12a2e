/*
 * Runs a two-tab sign-in and sign-up screen and carries each account request from form fields to a
 * server call and back to on-screen feedback. A view pager shows one fragment per entry in
 * TAB_LAYOUTS. The public button handlers read fields straight from the activity's view tree,
 * confirm with the user, and call the private signIn or signUp, which validate input and call
 * CommHelper.customerModule. On Android 6 to 9 both flows may first ask for phone-state permission
 * and resume in onRequestPermissionsResult. A successful sign-in chains signIn, downloadInitData
 * and updateCustomerDevice and stores the results through DBHelper. It then finishes only once
 * both initDataDone and GCMDone are set; GCMDone comes from a local broadcast received while the
 * activity is resumed.
 */
package my.com.pririvo.ecoupon.parking.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.communication.modules.ComboMaker;
import my.com.pririvo.ecoupon.parking.constants.ActivityRequestCode;
import my.com.pririvo.ecoupon.parking.exceptions.CustomExceptionHandler;
import my.com.pririvo.ecoupon.parking.fragments.SignInFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Area;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.InitData;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.service.RegistrationIntentService;
import my.com.pririvo.ecoupon.parking.util.DeviceUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.ecoupon.parking.util.ValidateUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.ValidationUtil;

/**
 * The activity starts with RESULT_CANCELED and switches to RESULT_OK only after the initial data
 * is stored, so a caller that started it for a result sees success only for a completed sign-in.
 */
public class SignInActivity extends GenericActivity {

    //Notification
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Built in initRegReciever during onCreate, registered in onResume and unregistered in
     * onPause, so it only hears "registrationComplete" while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set by the registration receiver. Together with initDataDone it forms a two-flag handshake:
     * whichever of the two is set second dismisses the progress dialog and finishes the activity.
     */
    private boolean GCMDone = false;
    /**
     * Set once the initial data has been stored and the result set to OK; the receiver checks it
     * to decide whether it is the last step and should finish.
     */
    private boolean initDataDone = false;

    /**
     * Shared between the sign-in chain and the registration receiver, which dismisses it when
     * registration completes last. Sign-up and forgot password use their own local dialogs
     * instead, so the receiver never touches those.
     */
    private ProgressDialog progress = null;

    /**
     * The layouts of the sign in and sign up form tabs.
     */
    public static final int[] TAB_LAYOUTS = new int[]{R.layout.fragment_sign_in, R.layout.fragment_sign_up};

    /**
     * Its length sets the page count in the adapter, and getItem indexes TAB_LAYOUTS with the same
     * positions, so both arrays must stay the same length and in the same order: position 0 is
     * sign-in, position 1 is sign-up.
     */
    private static final String[] TAB_TITLES = new String[]{"Sign-In", "Sign-Up"};

    /**
     * The {@link ViewPager} that will display the sign in/sign up form tabs.
     */
    private ViewPager viewPager;
    /**
     * Kept as a field so the success handlers of sign-up and forgot password can switch back to
     * the sign-in tab at index 0.
     */
    private TabLayout tabLayout;

    /**
     * Installs the process-wide exception handler, builds the tabbed pager, prepares the
     * registration receiver and starts network monitoring. The receiver is only created here; it
     * is registered later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instanceof check makes the handler install once per process, even though the
        // activity itself may be created many times.
        if (Thread.getDefaultUncaughtExceptionHandler()
                instanceof CustomExceptionHandler == false) {
            // Starts empty so that a failed resource lookup still leaves a non-null version
            // string, and the handler is installed anyway.
            String versionNo = "";
            try {
                versionNo=getString(R.string.app_version);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                    this,
                    MainActivity.class,
                    versionNo,
                    "",
                    getString(R.string.service_path_exception)));
        }

        setContentView(R.layout.activity_sign_in);
        // Marks the result as cancelled up front. Backing out, exiting or any failed attempt
        // leaves this value for the caller, and only the completed sign-in chain overwrites it
        // with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Initialize communication helper
        CommHelper.init(this, true);

        // Create the adapter that will return a fragment for each of the TAB_LAYOUTS.
        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        // Set up the view pager with the sections adapter.
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Find the tab TAB_LAYOUTS inside the view and bind the tabs with view pager.
        tabLayout = findViewById(R.id.sliding_tabs);
        // Setting the offscreen limit below to 2 with only two tabs keeps both form fragments
        // attached. That lets getEditTextValue find the fields of either tab from the activity,
        // whichever tab is showing.
        UIUtil.bind(viewPager, tabLayout);

        // Retain up to 2 pages off the currently selected one,
        // which accelerates the fragment swiping.
        viewPager.setOffscreenPageLimit(2);

        // Must run before onResume registers mRegistrationBroadcastReceiver; onCreate always
        // precedes onResume, so the field is non-null by then.
        initRegReciever();
        monitorNetworkState();
    }

    /**
     * Gets the tab title for the given position.
     *
     * @param position the current tab position.
     * @return the tab title.
     */
    private CharSequence getPageTitle(int position) {
        // Valid only for positions 0 and 1; any other position throws
        // ArrayIndexOutOfBoundsException.
        return TAB_TITLES[position];
    }

    /**
     * Gets the edit text value from the id given.
     *
     * @param id the id of the edit text view.
     * @return the edit text view's value.
     */
    private String getEditTextValue(int id) {
        // Searches the whole activity hierarchy, so the fragment holding the id must have its view
        // created. A missing id gives null and a NullPointerException, and a view that is not an
        // EditText gives a ClassCastException.
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * Extract values from component to be signed up.
     */
    public void signUp() {
        // Declared final so the anonymous confirm listener can capture the values read from the
        // form.
        final String email,pwd,name,phoneNum;

        // When the permission is missing, sign up continues in onRequestPermissionsResult
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <=Build.VERSION_CODES.P) {

            // Without the permission, this call ends here. The answer arrives in
            // onRequestPermissionsResult under READ_PHONE_STATE_SIGN_UP, which re-reads the form
            // and shows the confirm dialog itself.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        ActivityRequestCode.READ_PHONE_STATE_SIGN_UP);
            } else {

                // The values are read before the dialog opens, so the sign-up uses what the form
                // held when the button was pressed, not edits made while the dialog is open.
                email = getEditTextValue(R.id.txt_email);
                name = getEditTextValue(R.id.txt_name);
                phoneNum = getEditTextValue(R.id.txt_mobile_number);
                pwd = getEditTextValue(R.id.txt_password);
                final String password2 = getEditTextValue(R.id.txt_password_2);

                // A negative button returns without doing anything; any other button passes the
                // captured values to the private signUp with isAllow true.
                UIUtil.confirm(
                    new UIUtil.OnClickListener() {
                        @Override
                        public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                            if (UIUtil.ButtonType.NEGATIVE == buttonType) {
                                return;
                            }
                            signUp(
                                    SignInActivity.this,
                                    email,
                                    name,
                                    phoneNum,
                                    pwd,
                                    password2,
                                    true);
                        }
                    },
                    this,
                    "Please Confirm",
                    "Sign-up with " + email + "?",
                    getString(R.string.ok));
            }
        } else {
            // Below Android 6 and above Android 9 no runtime request is made here; the form goes
            // straight to confirmation, and the private signUp decides whether device numbers are
            // read.
            email = getEditTextValue(R.id.txt_email);
            name = getEditTextValue(R.id.txt_name);
            phoneNum = getEditTextValue(R.id.txt_mobile_number);
            pwd = getEditTextValue(R.id.txt_password);
            final String password2 = getEditTextValue(R.id.txt_password_2);

            UIUtil.confirm(
                    new UIUtil.OnClickListener() {
                        @Override
                        public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                            if (UIUtil.ButtonType.NEGATIVE == buttonType) {
                                return;
                            }
                            signUp(
                                    SignInActivity.this,
                                    email,
                                    name,
                                    phoneNum,
                                    pwd,
                                    password2,
                                    true);
                        }
                    },
                    this,
                    "Please Confirm",
                    "Sign-up with " + email + "?",
                    getString(R.string.ok));
        }
    }

    /**
     * Sign up user with the credentials given.
     *
     *
     * @param context The calling context.
     * @param email the username.
     * @param name the user real name.
     * @param mobileNum the mobile number.
     * @param password his/her password.
     * @param password2 the re-enter password.
     * @param isAllow determine if phone permission is being allowed.
     */
    private void signUp(Context context, String email, String name, String mobileNum, String password, String password2, boolean isAllow) {

        // The checks run in order: empty fields, then matching passwords, then email format. The
        // first failure shows its message and returns before any dialog or network call. For
        // example, "abc" against "abd" toasts a mismatch and stops.
        if(ValidationUtil.anyNullOrEmpty(email, name, mobileNum, password, password2)) {
            alertEmptyFields();
            return;
        }

        if (!password.equals(password2)) {
            UIUtil.toast(this, "Passwords don't match.", UIUtil.ToastType.ERROR);
            return;
        }

        // Validate email
        if (!ValidateUtil.validEmail(email)) {
            UIUtil.toast(this, "Invalid email address", UIUtil.ToastType.ERROR);
            return;
        }

        // The customer is filled in two stages: device numbers only when isAllow holds, then the
        // form fields for every request.
        final Customer customer = new Customer();

        // Trace by version: API 22 reads both numbers with no runtime check; API 27 with the
        // permission granted reads them; API 27 without it requests the permission and the sign-up
        // below still runs without device numbers; API 30 sets neither field.
        if (isAllow) {
            //get the imei number
            // On Android 6 to 9 the numbers are read once the permission is granted
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <=Build.VERSION_CODES.P
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        ActivityRequestCode.READ_PHONE_STATE_SIGN_UP);
            }  else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // Unlike signIn, this path uses getDeviceId on every version up to Android 9,
                // including 8 and 9.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                final String imeiNum = telephonyManager.getDeviceId();
                final String simnum = telephonyManager.getSimSerialNumber();

                customer.setImeinum(imeiNum);
                customer.setSimnum(simnum);
            }
        }

        customer.setPwd(password);
        customer.setMobilenum(mobileNum);
        customer.setCustname(name);
        customer.setEmail(email);

        // This local dialog hides the progress field, so the registration receiver's dismissal
        // never reaches it; every branch of the handler and the catch below dismisses it
        // explicitly.
        final ProgressDialog progress = UIUtil.progress(
                this,
                "Signing Up",
                "Please wait...");

        progress.show();

        try {
            // Runs asynchronously. The handler receives the server's result code, or null when no
            // code came back, and is the only place the dialog is closed after a successful call.
            CommHelper.customerModule.signUp(
                new ModuleResponseHandler<String>() {
                    @Override
                    public void handle(String resultCode, final Exception e) {
                        String message = null;
                        UIUtil.ToastType toastType = null;

                        // A null code covers every failure without a code. The handler shows a
                        // generic error, dismisses the dialog and returns before the switch.
                        if (resultCode == null) {
                            UIUtil.toast(SignInActivity.this, "Unable to Sign Up. Please try again.", UIUtil.ToastType.ERROR);
                            dismissProgressDialog(progress);
                            return;
                        }

                        // Only "0" and "C0001" are handled. Any other code, say "C0009", matches
                        // no case and leaves message null, so no toast appears and only the dialog
                        // is dismissed.
                        switch (resultCode){
                            case "0":
                                UIUtil.alert(SignInActivity.this, "Sign up", "Welcome! you have signed up successfully.\n" +
                                        "Please check your registered email inbox/spam to continue.\n");

                                // The toast type becomes SUCCESS but message stays null, so the
                                // check below shows no toast; the alert above is the only success
                                // feedback.
                                toastType = UIUtil.ToastType.SUCCESS;

                                // Switch to first tab
                                tabLayout.getTabAt(0).select();

                                // Focus on the username edit text
                                findViewById(R.id.txt_email_sign_in).requestFocus();

                                // Clear sign up form value
                                clearForm(findViewById(R.id.view_scroll_sign_up));
                                break;
                            case "C0001":
                                message = "Email address already signed-up.";
                                toastType = UIUtil.ToastType.ERROR;
                                break;
                        }

                        if(message != null) {
                            UIUtil.toast(SignInActivity.this, message, toastType);
                        }

                        dismissProgressDialog(progress);
                    }
                },
                customer);
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request rather than reported through the
            // handler; the dialog is closed first so it does not stay on screen.
            dismissProgressDialog(progress);
            UIUtil.toast(this, "Fail to sign up. Please try again later.", UIUtil.ToastType.ERROR);
            e.printStackTrace();
        }

    }

    /**
     * Extract values from component to be signed in.
     */
    public void signIn() {

        // When the permission is missing, sign in continues in onRequestPermissionsResult
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <=Build.VERSION_CODES.P) {
            // Without the permission the sign-in stops here and resumes in
            // onRequestPermissionsResult under READ_PHONE_STATE, which either re-runs this method
            // or signs in without device numbers.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        ActivityRequestCode.READ_PHONE_STATE);
            } else {
                // With the permission in place, the IMEI and SIM serial are read and passed to the
                // private signIn with isAllow true, so the device update after sign-in carries
                // them.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // IMEI via getImei() on API 26+, getDeviceId() before
                String imeiNum = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)?telephonyManager.getImei():telephonyManager.getDeviceId();

                String simNum = telephonyManager.getSimSerialNumber();

                signIn(
                        this,
                        getEditTextValue(R.id.txt_email_sign_in),
                        getEditTextValue(R.id.txt_password_sign_in),
                        true,
                        imeiNum,
                        simNum);
            }
        } else {
            // Below Android 6 the permission is granted at install time, so the numbers are read
            // directly; above Android 9 the else branch reads nothing.
            if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.P) {
                TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

                // IMEI via getImei() on API 26+, getDeviceId() before
                String imeiNum = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? telephonyManager.getImei() : telephonyManager.getDeviceId();

                String simNum = telephonyManager.getSimSerialNumber();

                signIn(
                        this,
                        getEditTextValue(R.id.txt_email_sign_in),
                        getEditTextValue(R.id.txt_password_sign_in),
                        true,
                        imeiNum,
                        simNum);
            } else {
                // Above Android 9 empty strings are passed with isAllow true, so the device update
                // copies those empty values into the customer returned by the server.
                signIn(
                        this,
                        getEditTextValue(R.id.txt_email_sign_in),
                        getEditTextValue(R.id.txt_password_sign_in),
                        true,
                        "" ,
                        "" );

            }
        }

    }

    /**
     * Alerts user fill out all empty fields.
     */
    private void alertEmptyFields() {
        // Used by both sign-in and sign-up as the one message for missing input; it shows an alert
        // rather than a toast.
        UIUtil.alert(this, "Error", "All fields must be populated.");
    }

    /**
     * Confirms and signs in the user, then downloads the initial data and updates the customer's device.
     */
    private void signIn(final Context context,
                        final String email,
                        final String password,
                        final boolean isAllow,
                        final String deviceId,
                        final String serialNum) {

        // Only email and password are checked, and before the dialog, so an empty field never
        // reaches the confirm step.
        if(ValidationUtil.anyNullOrEmpty(email, password)) {
            alertEmptyFields();
            return;
        }

        UIUtil.confirm(
                new UIUtil.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                        if (UIUtil.ButtonType.NEGATIVE == buttonType) {
                            return;
                        }

                        // The sign-in request carries only email and password; the full customer
                        // record comes back later inside the initial data.
                        Customer customer = new Customer();
                        customer.setEmail(email);
                        customer.setPwd(password);
                        
                        try {
                            // Stored in the field rather than a local so that the registration
                            // receiver can dismiss the same dialog if its broadcast arrives after
                            // the initial data is stored.
                            progress = UIUtil.progress(
                                    SignInActivity.this,
                                    "Signing In",
                                    "Please wait...");
                            progress.show();

                            // First link of the chain: sign in, then download the initial data,
                            // then update the customer's device, each started from the previous
                            // handler. The dialog stays open across all links on the success path.
                            CommHelper.customerModule.signIn(
                                new ModuleResponseHandler<String>() {
                                    @Override
                                    public void handle(String resultCode, final Exception e) {
                                        String message = null;

                                        // A null exception means the server was reached, so the
                                        // code decides the message. An exception means the request
                                        // failed, and the device's connectivity decides the
                                        // message.
                                        if (e == null) {
                                            // No exception and no code: the dialog is closed, with
                                            // any failure while closing it only printed, and a
                                            // generic server message is set.
                                            if (resultCode == null) {
                                                try {
                                                    dismissProgressDialog(progress);

                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                message = "Unable to connect to server. Please try again later.";
                                            } else {
                                                switch (resultCode) {
                                                    case "0":
                                                        // On "0" the dialog stays open and only its text
                                                        // changes. The code sets no message, so no error
                                                        // toast follows.
                                                        progress.setMessage("Downloading Initial data.");

                                                        CommHelper.customerModule.downloadInitData(
                                                                new ModuleResponseHandler<InitData>() {
                                                                    @Override
                                                                    public void handle(InitData initData, Exception e1) {
                                                                        // Without initial data the flags stay false and the
                                                                        // result stays cancelled, so the user remains on
                                                                        // this screen and can sign in again.
                                                                        if (initData == null) {
                                                                            UIUtil.toast(SignInActivity.this, "Unable to download initial data. Please try again.", UIUtil.ToastType.ERROR);
                                                                            dismissProgressDialog(progress);
                                                                            return;
                                                                        }

                                                                        // Update customer's device
                                                                        final Customer customer = initData.getCustomer();

                                                                        // When isAllow is false, for example after the
                                                                        // permission was denied, the device fields are left
                                                                        // as the server returned them.
                                                                        if (isAllow) {
                                                                            customer.setImeinum(deviceId);
                                                                            customer.setSimnum(serialNum);
                                                                        }

                                                                        // The callback proceeds the same way for every
                                                                        // result code, null included. It stores the customer
                                                                        // again and then either starts registration or
                                                                        // signals completion itself.
                                                                        CommHelper.customerModule.updateCustomerDevice(
                                                                                new ModuleResponseHandler<String>() {
                                                                                    @Override
                                                                                    public void handle(String resultCode, Exception e) {
                                                                                        if (resultCode != null) {
                                                                                            switch (resultCode) {
                                                                                                case "0":
                                                                                                    break;
                                                                                            }
                                                                                        }

                                                                                        // Store to device locally
                                                                                        customer.setPwd(password);
                                                                                        // The password is set again before storing, so the
                                                                                        // stored record carries the password the user typed.
                                                                                        DBHelper.storeCustomer(SignInActivity.this, customer);

                                                                                        // Registration for receiving notification by GCM
                                                                                        if (checkPlayServices()) {
                                                                                            // Start IntentService to register this application with GCM.
                                                                                            Intent intent = new Intent(SignInActivity.this, RegistrationIntentService.class);
                                                                                            // When Play services are available, the registration
                                                                                            // service is started here. The else branch sends
                                                                                            // "registrationComplete" itself, so GCMDone is still
                                                                                            // set through the same receiver.
                                                                                            startService(intent);
                                                                                        } else {
                                                                                            // No registration will run, so none is waited for
                                                                                            LocalBroadcastManager.getInstance(SignInActivity.this).sendBroadcast(new Intent("registrationComplete"));
                                                                                        }
                                                                                    }
                                                                                },
                                                                                customer);

                                                                        // Store to device locally
                                                                        customer.setPwd(password);
                                                                        // Runs right after issuing the device update,
                                                                        // without waiting for it. The customer and the lists
                                                                        // below are stored from this handler whether or not
                                                                        // the update succeeds.
                                                                        DBHelper.storeCustomer(SignInActivity.this, customer);
                                                                        // Each list is stored under its own bean class.
                                                                        // Councils and combo values are converted first, the
                                                                        // councils through Council.toCouncilList and Color
                                                                        // and VehicleMaker through ComboMaker.getCombo.
                                                                        DBHelper.storeList(SignInActivity.this, Council.class, Council.toCouncilList(initData.getCouncils()), true);
                                                                        DBHelper.storeList(SignInActivity.this, Zone.class, initData.getZones().getList(), true);
                                                                        DBHelper.storeList(SignInActivity.this, Vehicle.class, initData.getVehicles().getList(), true);
                                                                        DBHelper.storeList(SignInActivity.this, Color.class, ComboMaker.getCombo(initData.getColor(), Color.class), true);
                                                                        DBHelper.storeList(SignInActivity.this, VehicleMaker.class, ComboMaker.getCombo(initData.getVehicleMaker(), VehicleMaker.class), true);
                                                                        DBHelper.storeList(SignInActivity.this, Area.class, initData.getArea().getList(), true);

                                                                        // Set result code to success
                                                                        progress.setMessage("Waiting for device registration...");
                                                                        // The result is set before the activity finishes, so
                                                                        // the caller sees success even when the receiver is
                                                                        // the one that calls finish.
                                                                        setResult(Activity.RESULT_OK);

                                                                        // From here on, a "registrationComplete" broadcast
                                                                        // received while resumed finishes the activity.
                                                                        initDataDone = true;

                                                                        // If registration already completed, this handler is
                                                                        // the second step and finishes now; otherwise the
                                                                        // receiver finishes once its broadcast arrives.
                                                                        if (GCMDone) {
                                                                            dismissProgressDialog(progress);
                                                                            finish();
                                                                        }
                                                                    }
                                                                });
                                                        break;
                                                    // Each rejected code closes the dialog and sets a
                                                    // message that the check at the end of the handler
                                                    // shows as an error toast. Unknown codes fall to the
                                                    // default message.
                                                    case "C0006":
                                                        dismissProgressDialog(progress);
                                                        message = "Account inactive.\nPlease check your inbox/spam.";
                                                        break;
                                                    case "C0007":
                                                        dismissProgressDialog(progress);
                                                        message = "Incorrect Email/Password";
                                                        break;
                                                    default:
                                                        dismissProgressDialog(progress);
                                                        message = "Unable to sign-in. Please try again.";
                                                        break;
                                                }
                                            }

                                        } else {
                                            // Connectivity is checked in order: no network at all,
                                            // then network without internet, then a server-side
                                            // failure as the remaining case.
                                            dismissProgressDialog(progress);

                                            try {
                                                if (!DeviceUtil.isNetworkAvailable(SignInActivity.this)) {
                                                    message = "No connection available.";
                                                } else if (!DeviceUtil.isInternetAvailable(SignInActivity.this)) {
                                                    message = "No internet connection. Please try again.";
                                                } else {
                                                    message = "Unable to connect to server. Please try again later.";
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                                // If the connectivity checks themselves throw, the
                                                // message falls back to the original request
                                                // exception's text.
                                                message = e.getMessage();
                                            }
                                        }

                                        // Only the "0" path reaches here with a null message;
                                        // every other path has a message and shows it as an error
                                        // toast.
                                        if (message != null) {
                                            UIUtil.toast(SignInActivity.this, message, UIUtil.ToastType.ERROR);
                                        }

                                    }
                                },
                                customer);
                        } catch (Exception e) {
                            // Failures while showing the dialog or starting the request are only
                            // printed here; no toast is shown and no dismissal is made in this
                            // catch.
                            e.printStackTrace();
                        }

                    }

                },
                context,
                "Please Confirm",
                "Sign-in with " + email + "?",
                getString(R.string.ok));
    }

    /**
     * Extract values from sign up component in order for the user to be signed up.
     *
     * @param view the view holding the button.
     */
    public void signUp(View view) {
        // Called from the sign-up button; the view argument is unused, and the work is the same as
        // calling signUp directly.
        signUp();
    }

    /**
     * Logged in precondition checks and retrieve user info.
     *
     * @param view the view holding the button.
     */
    public void signIn(View view) {
        // Called from the sign-in button; the view argument is unused, and control follows the
        // permission check in signIn.
        signIn();
    }

    /**
     * Shows the forgot password dialog and requests a reset link for the entered email.
     *
     * @param view the view representing this button click.
     */
    public void forgotPassword(View view){

        // The request runs only for the positive button; any other button does nothing here.
        UIUtil.forgotPasswordDialog(
            new UIUtil.OnClickListener(){
                @Override
                public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                    // The email field belongs to the dialog's own layout, so it is looked up
                    // through the alert, not the activity.
                    final EditText email = alert.findViewById(R.id.txt_email);

                    if (buttonType == UIUtil.ButtonType.POSITIVE){
                        final ProgressDialog progress = UIUtil.progress(
                                SignInActivity.this,
                                "Forgot Password",
                                "Please wait...");

                        progress.show();

                        Customer customer = new Customer();
                        customer.setEmail(email.getText().toString());

                        CommHelper.customerModule.createForgotPassword(
                                new ModuleResponseHandler<String>() {
                                    @Override
                                    public void handle(String resultCode, Exception e) {
                                        // Dismissed first so that every outcome, null code
                                        // included, closes the dialog before the feedback appears.
                                        dismissProgressDialog(progress);

                                        if (resultCode == null) {
                                            UIUtil.toast(
                                                    SignInActivity.this,
                                                    "Unable to send forgot password. Please try again later.",
                                                    UIUtil.ToastType.ERROR,
                                                    UIUtil.ToastPosition.BOTTOM,
                                                    1);

                                            return;
                                        }

                                        // "0" shows an alert, switches to the sign-in tab and
                                        // clears the sign-up form. "C0006" and "C0004" show their
                                        // own toasts, and any other code shows a generic failure
                                        // toast.
                                        switch (resultCode){
                                            case "0":
                                                UIUtil.alert(SignInActivity.this, "Forgot Password", "We sent you a link to reset your password.\n" +
                                                        "Please check your registered email inbox/spam to continue.\n");

                                                // Switch to first tab
                                                tabLayout.getTabAt(0).select();

                                                // Focus on the username edit text
                                                findViewById(R.id.txt_email_sign_in).requestFocus();

                                                // Clear sign up form value
                                                clearForm(findViewById(R.id.view_scroll_sign_up));
                                                break;
                                            case "C0006":
                                                UIUtil.toast(
                                                        SignInActivity.this,
                                                        "Forgot password denied. You have not verified your email address.",
                                                        UIUtil.ToastType.ERROR,
                                                        UIUtil.ToastPosition.BOTTOM,
                                                        1);

                                                break;
                                            case "C0004":
                                                UIUtil.toast(
                                                        SignInActivity.this,
                                                        "Email doesn't exist.",
                                                        UIUtil.ToastType.ERROR);

                                                break;
                                            default:
                                                UIUtil.toast(
                                                        SignInActivity.this,
                                                        "Fail to send reset password link. Please try again.",
                                                        UIUtil.ToastType.ERROR);

                                                break;
                                        }
                                    }
                                },
                                customer);

                    }
                }
            },
            this);
    }

    /**
     * Runs the same forgot-password flow as the View overload, for callers that have no clicked
     * view to pass.
     */
    public void forgotPassword(){

        UIUtil.forgotPasswordDialog(
                new UIUtil.OnClickListener(){
                    @Override
                    public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                        final EditText email = alert.findViewById(R.id.txt_email);

                        // As in the overload above, only the positive button sends the request
                        // with the email typed into the dialog.
                        if (buttonType == UIUtil.ButtonType.POSITIVE){
                            final ProgressDialog progress = UIUtil.progress(
                                    SignInActivity.this,
                                    "Forgot Password",
                                    "Please wait...");

                            progress.show();

                            Customer customer = new Customer();
                            customer.setEmail(email.getText().toString());

                            CommHelper.customerModule.createForgotPassword(
                                    new ModuleResponseHandler<String>() {
                                        @Override
                                        public void handle(String resultCode, Exception e) {
                                            dismissProgressDialog(progress);

                                            if (resultCode == null) {
                                                UIUtil.toast(
                                                        SignInActivity.this,
                                                        "Unable to send forgot password. Please try again later.",
                                                        UIUtil.ToastType.ERROR,
                                                        UIUtil.ToastPosition.BOTTOM,
                                                        1);

                                                return;
                                            }

                                            switch (resultCode){
                                                case "0":
                                                    UIUtil.alert(SignInActivity.this, "Forgot Password", "We sent you a link to reset your password.\n" +
                                                            "Please check your registered email inbox/spam to continue.\n");

                                                    // Switch to first tab
                                                    tabLayout.getTabAt(0).select();

                                                    // Focus on the username edit text
                                                    findViewById(R.id.txt_email_sign_in).requestFocus();

                                                    // Clear sign up form value
                                                    clearForm(findViewById(R.id.view_scroll_sign_up));
                                                    break;
                                                case "C0006":
                                                    UIUtil.toast(
                                                            SignInActivity.this,
                                                            "Forgot password denied. You have not verified your email address.",
                                                            UIUtil.ToastType.ERROR,
                                                            UIUtil.ToastPosition.BOTTOM,
                                                            1);

                                                    break;
                                                case "C0004":
                                                    UIUtil.toast(
                                                            SignInActivity.this,
                                                            "Email doesn't exist.",
                                                            UIUtil.ToastType.ERROR);

                                                    break;
                                                default:
                                                    UIUtil.toast(
                                                            SignInActivity.this,
                                                            "Fail to send reset password link. Please try again.",
                                                            UIUtil.ToastType.ERROR);

                                                    break;
                                            }
                                        }
                                    },
                                    customer);

                        }
                    }
                },
                this);
    }

    /**
     * For each edit text component in the view clear its value.
     *
     * @param viewScroll a linear layout inside a scroll view.
     */
    private void clearForm(LinearLayout viewScroll) {
        // Clears only EditText views that are direct children of the layout or direct children of
        // a TextInputLayout among them. Fields nested any deeper are not reached.
        int childCount = viewScroll.getChildCount();
        for(int i=0; i<childCount; ++i) {
            View view = viewScroll.getChildAt(i);
            if(view instanceof EditText) {
                ((EditText) view).getText().clear();

            } else if( view instanceof TextInputLayout) {
                TextInputLayout inputLayout = ((TextInputLayout) view);
                int inputChildCount = inputLayout.getChildCount();

                for(int j=0; j<inputChildCount; ++j) {
                    View inputChild = inputLayout.getChildAt(j);
                    if(inputChild instanceof EditText) {
                        ((EditText) inputChild).getText().clear();
                    }
                }
            }
        }
    }

    /**
     * When true, back skips the exit dialog and goes to the default handling; no shown code sets
     * it.
     */
    private boolean doubleBackToExitPressedOnce;
    private Toast exitToast;

    @Override
    public void onBackPressed() {
        // The pending exit toast, if any, is cancelled before the default back handling runs.
        if (doubleBackToExitPressedOnce) {
            if (exitToast != null) {
                exitToast.cancel();
            }

            super.onBackPressed();
            return;
        }

        // The positive button kills the whole process rather than finishing the activity, so no
        // further lifecycle callbacks such as onPause run. Any other button leaves the screen as
        // it is.
        UIUtil.confirm(
            new UIUtil.OnClickListener() {
                @Override
                public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                    if (buttonType == UIUtil.ButtonType.POSITIVE){
                        android.os.Process.killProcess(android.os.Process.myPid() );
                    }
                }
            },
            this,
            getString(R.string.app_name),
            "Are you sure want to exit?",
            getString(R.string.ok));
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/TAB_LAYOUTS/pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so each tab's fragment is created once and reused.
            return SignInFragment.create(TAB_LAYOUTS[position]);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, which is why TAB_LAYOUTS must have at least as
            // many entries.
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Delegates to the outer method, so the tab labels come from TAB_TITLES.
            return SignInActivity.this.getPageTitle(position);
        }

    }

    /**
     * Check whether the device has Google Play services. If it doesn't and the error is resolvable,
     * display a dialog that allows users to resolve it.
     *
     * @return true if Google Play services are available.
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. Any other code returns false, after showing a resolution
        // dialog when the error is user-resolvable or logging otherwise.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // PLAY_SERVICES_RESOLUTION_REQUEST identifies this dialog's result. The method
                // still returns false, so the current sign-in signals completion itself instead of
                // starting registration.
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("TOKEN", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the receiver only; registration and removal happen in onResume and onPause.
     */
    private void initRegReciever(){
        // Receiver notified when device registration completes
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The stored "sentTokenToServer" flag only chooses the log line; GCMDone is set
                // either way.
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.e("Token", "OK");
                } else {
                    Log.e("Token", "Error");
                }

                GCMDone = true;

                // If the initial data is already stored, this broadcast is the last step of
                // sign-in and closes the shared dialog and the activity.
                if (initDataDone) {
                    dismissProgressDialog(progress);
                    finish();
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // While paused the receiver is unregistered, so a "registrationComplete" sent in that time
        // is not delivered and GCMDone stays false.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the same action string that the sign-in chain broadcasts when Play
        // services are missing.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays false when the user denies or cancels the request, because a cancelled request
        // arrives with empty result arrays.
        boolean isAllow = false;
        String email,pwd,name,phoneNum;

        switch(requestCode){

            case ActivityRequestCode.READ_PHONE_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    isAllow = true;
                }

                String imeiNum = "";
                String simNum = "";
                // Once granted, signIn finds the permission, reads the device numbers itself and
                // signs in with isAllow true.
                if (isAllow) {
                    // signIn() now finds the permission, so it reads the device's numbers and signs in.
                    signIn();
                    break;
                }

                // When denied, sign-in continues with isAllow false and no device numbers, so the
                // device fields are left as the server returned them.
                signIn(
                        this,
                        getEditTextValue(R.id.txt_email_sign_in),
                        getEditTextValue(R.id.txt_password_sign_in),
                        isAllow,
                        imeiNum,
                        simNum);

                break;
            case ActivityRequestCode.READ_PHONE_STATE_SIGN_UP:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    isAllow = true;
                }

                // The form is read again here because the values captured by the original signUp
                // call were never used once that call requested the permission.
                email = getEditTextValue(R.id.txt_email);
                name = getEditTextValue(R.id.txt_name);
                phoneNum = getEditTextValue(R.id.txt_mobile_number);
                pwd = getEditTextValue(R.id.txt_password);
                final String password2 = getEditTextValue(R.id.txt_password_2);
                // A final copy is needed because the anonymous listener cannot capture isAllow,
                // which is assigned after its declaration.
                final boolean finalIsAllow = isAllow;
                UIUtil.confirm(
                    new UIUtil.OnClickListener() {
                        @Override
                        public void onClick(AlertDialog alert, UIUtil.ButtonType buttonType) {
                            if (UIUtil.ButtonType.NEGATIVE == buttonType) {
                                return;
                            }
                            signUp(
                                    SignInActivity.this,
                                    email,
                                    name,
                                    phoneNum,
                                    pwd,
                                    password2,
                                    finalIsAllow);
                        }
                    },
                    this,
                    "Please Confirm",
                    "Sign-up with " + email + "?",
                    getString(R.string.ok));

                break;

            default:
                // Request codes other than the two phone-state ones go to the superclass handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
