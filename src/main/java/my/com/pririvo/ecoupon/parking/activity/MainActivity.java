package my.com.pririvo.ecoupon.parking.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.constants.ActivityRequestCode;
import my.com.pririvo.ecoupon.parking.constants.Constants;
import my.com.pririvo.ecoupon.parking.exceptions.CustomExceptionHandler;
import my.com.pririvo.ecoupon.parking.fragments.AccountFragment;
import my.com.pririvo.ecoupon.parking.fragments.AgentSalesFragment;
import my.com.pririvo.ecoupon.parking.fragments.AreaFragment;
import my.com.pririvo.ecoupon.parking.fragments.BaseFragment;
import my.com.pririvo.ecoupon.parking.fragments.MPOSFragment;
import my.com.pririvo.ecoupon.parking.fragments.ParkingListFragment;
import my.com.pririvo.ecoupon.parking.fragments.ReloadListFragment;
import my.com.pririvo.ecoupon.parking.fragments.SettingsFragment;
import my.com.pririvo.ecoupon.parking.fragments.StatementFragment;
import my.com.pririvo.ecoupon.parking.fragments.TransferFragment;
import my.com.pririvo.ecoupon.parking.fragments.UserFragment;
import my.com.pririvo.ecoupon.parking.fragments.VehicleListFragment;
import my.com.pririvo.ecoupon.parking.fragments.dialog.AgentLocationFragment;
import my.com.pririvo.ecoupon.parking.fragments.dialog.GalleryDialogFragment;
import my.com.pririvo.ecoupon.parking.fragments.dialog.ParkingDialogFragment;
import my.com.pririvo.ecoupon.parking.listeners.LocationInfo;
import my.com.pririvo.ecoupon.parking.model.beans.Appcontrol;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.InitData;
import my.com.pririvo.ecoupon.parking.model.beans.Parking;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.base.ParkingBeanList;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.receiver.AlarmReceiver;
import my.com.pririvo.ecoupon.parking.util.AnimationUtil;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.ecoupon.parking.util.Millis;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.ecoupon.parking.util.ValidateUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

/**
 * The app's start and the host of its screens. Without a stored customer it first has the user
 * sign in; then it shows the screens in R.id.main_layout_placeholder under the toolbar, with the
 * FAB the screens share, and opens them from the navigation slider.
 */
public class MainActivity extends GenericActivity {

    /**
     * Set in onCreate. onDestroy clears it only while it is still this activity, so a newer
     * activity created before the old one is destroyed stays the instance.
     */
    private static MainActivity instance;

    /**
     * True when the app control asks for an update that must be installed; the screens then show
     * appUpdateMsg instead of acting.
     */
    public boolean forceUpdateApp = false;

    /**
     * Set only when the app control names another version, so screens can show it again through
     * showAppUpdate.
     */
    public String appUpdateMsg;

    /**
     * May stay null, and openAppUpdate then falls back to the store page.
     */
    private String appUpdateUrl;

    /**
     * Server clock minus device clock in milliseconds; 0 until the server has answered.
     */
    private long serverTimeOffset = 0;

    /**
     * The field that gets the next barcode scanned.
     */
    private EditText barcodeInput;

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;

    /**
     * Set while a form shown over a screen keeps the FAB hidden.
     */
    private boolean fabHiddenForForm = false;

    /**
     * The screens and forms attached to the fragment manager; showScreen drops those it has let go.
     */
    private final List<Fragment> attachedFragments = new ArrayList<>();

    /**
     * Run once an animation has ended.
     */
    public interface AfterAnimation {
        void run();
    }

    /**
     * The live MainActivity, or null when none is.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens find their views with activity.findViewById, so a replaced screen's view
        // must be gone before the next screen sets up, as the fragment manager used to do it.
        FragmentManager.enableNewStateManager(false);
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
                // Every attached fragment is recorded, forms too. showScreen later holds the ones
                // off screen and drops the ones that belong to another manager.
                attachedFragments.add(fragment);
            }
        });
        // The listener and the manager setting come before super.onCreate, which restores saved
        // fragments, so restored ones are recorded as well.
        super.onCreate(savedInstanceState);
        instance = this;

        // Crashes are reported to the server; SignInActivity installs the same handler when it
        // comes first.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                    this,
                    MainActivity.class,
                    getString(R.string.app_version),
                    "",
                    getString(R.string.service_path_exception)));
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initSlider(toolbar);
        // Forms close by leaving the back stack, so this is where the FAB comes back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                restoreFabAfterForm();
            }
        });

        // Set up before the sign-in screen can open; start sets it up again once a customer is
        // stored.
        CommHelper.init(this, true);

        // SignInActivity finishes with RESULT_OK once the customer is stored.
        if (DBHelper.getCustomer(this, false) == null) {
            startActivityForResult(new Intent(this, SignInActivity.class), ActivityRequestCode.SIGN_IN);
        } else {
            // Only a fresh start shows the home list. After a recreate, the fragment manager has
            // already restored the screens.
            start(savedInstanceState == null);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Narrow screens slide the navigation over the content from the toolbar's button; wide ones
     * keep it open beside the content. GenericActivity has worked out which, and the widths.
     */
    private void initSlider(Toolbar toolbar) {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.getLayoutParams().width = getSliderPaneWidth();

        if (isPanelSlidable()) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        } else {
            // The content is the drawer layout's first child; it starts where the slider ends.
            ((ViewGroup.MarginLayoutParams) drawerLayout.getChildAt(0).getLayoutParams()).leftMargin =
                    getSliderPaneWidth();
            drawerLayout.setScrimColor(Color.TRANSPARENT);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showScreen(item.getItemId());
                // A slider locked open stays open after a choice.
                if (isPanelSlidable()) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                return true;
            }
        });
    }

    /**
     * Runs once a customer is stored: reads the server's clock and the app control, fills the
     * slider, and shows the home list unless the screens were restored with the activity.
     */
    private void start(boolean showHome) {
        // The sign-in screen used the communication last, so its context is replaced.
        CommHelper.init(this, true);
        loadServerDate();
        loadAppControl();
        // The count comes from the stored vehicles; screens may change it later through
        // updateVehicleCount.
        updateVehicleCount(DBHelper.getVehicleList(this, false).size());
        updateLatestParking();
        if (showHome) {
            showHome();
        }
    }

    private void loadServerDate() {
        CommHelper.parkingModule.getServerDate(new ModuleResponseHandler<Date>() {
            @Override
            public void handle(Date serverDate, Exception e) {
                if (serverDate != null) {
                    // Example: the server says 10:00:05 while the device reads 10:00:00, giving an
                    // offset of 5000 ms. A failed request leaves the offset as it was.
                    serverTimeOffset = serverDate.getTime() - System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * The server's time now, from the device clock and the offset the server gave at start; the
     * device time until the server has answered.
     */
    public Date getCurrentDate() {
        return new Date(System.currentTimeMillis() + serverTimeOffset);
    }

    private void loadAppControl() {
        CommHelper.customerModule.downloadInitData(new ModuleResponseHandler<InitData>() {
            @Override
            public void handle(InitData initData, Exception e) {
                if (initData != null) {
                    checkAppControl(initData.getAppControl());
                }
            }
        });
    }

    /**
     * The app control names the newest version of the app. When that is not this version, its
     * description is the update message and its url where the update is; priority "H" makes the
     * update compulsory.
     */
    private void checkAppControl(Appcontrol appControl) {
        // Nothing is announced without an app control, without an id, or when the version string
        // is the same. Any other version string counts, an older one too.
        if (appControl == null || appControl.getId() == null
                || getString(R.string.app_version).equals(appControl.getId().getVersionid())) {
            return;
        }
        appUpdateMsg = appControl.getDescr();
        appUpdateUrl = appControl.getUrl();
        // Any other priority, or none, leaves the update optional.
        forceUpdateApp = "H".equalsIgnoreCase(appControl.getPriority());
        showAppUpdate(appUpdateMsg);
    }

    /**
     * A compulsory update can only be accepted; an optional one can be put off.
     */
    public void showAppUpdate(String message) {
        UIUtil.OnClickListener listener = new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType buttonType) {
                if (buttonType == UIUtil.ButtonType.POSITIVE) {
                    openAppUpdate();
                }
            }
        };
        if (forceUpdateApp) {
            UIUtil.dialogOneButtonWithoutCancel(listener, this, getString(R.string.app_name), message,
                    getString(R.string.ok));
        } else {
            UIUtil.confirm(listener, this, getString(R.string.app_name), message, getString(R.string.ok));
        }
    }

    /**
     * Opens the update's url, or the app's store page when the app control gave none.
     */
    private void openAppUpdate() {
        // A null url falls back to the store page of this package.
        String url = appUpdateUrl != null ? appUpdateUrl : "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no installed app handles the url, nothing opens and no error is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /* --- Screens --- */

    private void showHome() {
        // The home list never goes on the back stack, so it is the bottom screen that back returns
        // to.
        showScreen(ParkingListFragment.create(R.layout.fragment_parking_list), ParkingListFragment.FRAGMENT_NAME,
                false);
    }

    private void showScreen(int navigationItemId) {
        switch (navigationItemId) {
            case R.id.nav_parking:
                showHome();
                break;
            case R.id.nav_account:
                showScreen(AccountFragment.create(R.layout.fragment_account), AccountFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_reload:
                showScreen(ReloadListFragment.create(R.layout.fragment_reload_list), ReloadListFragment.FRAGMENT_NAME,
                        true);
                break;
            case R.id.nav_vehicle:
                showScreen(VehicleListFragment.create(R.layout.fragment_vehicle_list),
                        VehicleListFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_transfer:
                showScreen(TransferFragment.create(R.layout.fragment_transfer), TransferFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_statement:
                showScreen(StatementFragment.create(R.layout.fragment_statement), StatementFragment.FRAGMENT_NAME,
                        true);
                break;
            case R.id.nav_user:
                showScreen(UserFragment.create(R.layout.fragment_user), UserFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_settings:
                showScreen(SettingsFragment.create(R.layout.fragment_settings), SettingsFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_agent_sales:
                showScreen(AgentSalesFragment.create(R.layout.fragment_agent_sales), AgentSalesFragment.FRAGMENT_NAME,
                        true);
                break;
            case R.id.nav_area:
                showScreen(AreaFragment.create(R.layout.fragment_area), AreaFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_agent_location:
                showScreen(AgentLocationFragment.create(new LocationInfo()), AgentLocationFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_mpos:
                showScreen(MPOSFragment.create(R.layout.fragment_mpos), MPOSFragment.FRAGMENT_NAME, true);
                break;
            case R.id.nav_sign_out:
                signOut();
                break;
            // Unknown items do nothing, though the listener still reports them as handled.
            default:
                break;
        }
    }

    /**
     * Every screen is opened over the home list, so back from any of them returns there. The
     * screens the back stack holds are first kept from setting up again, so emptying it brings
     * none back (sending its requests) only to be replaced.
     */
    private void showScreen(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction hold = fragmentManager.beginTransaction();
        for (Iterator<Fragment> held = attachedFragments.iterator(); held.hasNext(); ) {
            Fragment screen = held.next();
            // Fragments of another manager, as after the activity is recreated, are dropped from
            // the list.
            if (screen.getFragmentManager() != fragmentManager) {
                held.remove();
            } else if (!screen.isAdded()) {
                // Replaced screens the back stack still keeps are capped at CREATED, so the pop
                // below does not start them again.
                hold.setMaxLifecycle(screen, Lifecycle.State.CREATED);
            }
        }
        // This is committed before the pop is queued, so the caps are in place when the pop runs.
        hold.commit();
        // Empties the whole back stack, forms included, so at most one screen sits above the home
        // list.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_layout_placeholder, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named by the tag.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Opens the parking form over the current screen. With skipIfMissing set, only a form that is
     * already in the fragment manager is shown again.
     */
    public void showCreateParkingDialog(boolean isExtend, boolean isMyParking, boolean skipIfMissing) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Found by tag, so a form still in the manager is reused as it is, and the new flags are
        // not applied to it.
        Fragment fragment = fragmentManager.findFragmentByTag(ParkingDialogFragment.FRAGMENT_NAME);
        if (skipIfMissing && fragment == null) {
            return;
        }
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putBoolean(Constants.ISMYPARKING, isMyParking);
            args.putBoolean(Constants.ISEXTEND, isExtend);
            fragment = new ParkingDialogFragment();
            fragment.setArguments(args);
        }
        showOverScreen(fragment, ParkingDialogFragment.FRAGMENT_NAME);
    }

    /**
     * The parking form for another parking of the same vehicle in the same council, starting when
     * the given one ends.
     */
    public void extendParking(ParkingBean parking) {
        // Set on ParkingDialogFragment as a whole, not in the form's arguments, before the form is
        // shown.
        ParkingDialogFragment.setToExtendParking(parking);
        showCreateParkingDialog(true, true, false);
    }

    /**
     * The parking form for the customer's own vehicle with the given council picked.
     */
    public void parkingForCouncil(String councilid) {
        showCreateParkingDialog(false, true, false);
        // Runs the queued add now, so the form can be found by tag and take the council at once.
        // If a form was already there, that one is found.
        getSupportFragmentManager().executePendingTransactions();
        ParkingDialogFragment fragment = (ParkingDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(ParkingDialogFragment.FRAGMENT_NAME);
        if (fragment != null) {
            fragment.selectCouncil(councilid);
        }
    }

    /**
     * Shows the photos of a parking, or all of the app's photos when parkingID is null, starting
     * at the named photo if there is one. skipIfMissing works as in showCreateParkingDialog.
     */
    public void showParkingGalleryDialog(String parkingID, String photoFileName, boolean skipIfMissing) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(GalleryDialogFragment.FRAGMENT_NAME);
        if (skipIfMissing && fragment == null) {
            return;
        }
        // Set on the class every time, whether the form is new or reused.
        GalleryDialogFragment.setParkingID(parkingID);
        GalleryDialogFragment.setPhotoFileName(photoFileName);
        if (fragment == null) {
            fragment = new GalleryDialogFragment();
        }
        showOverScreen(fragment, GalleryDialogFragment.FRAGMENT_NAME);
    }

    /**
     * The form goes over the screen, which stays as it is underneath, and back closes it. The form
     * has its own buttons, so the shared FAB is hidden meanwhile. A form already shown is left as
     * it is.
     */
    private void showOverScreen(Fragment fragment, String tag) {
        // Adding a fragment that is already added would throw, so a form on screen is left alone.
        if (fragment.isAdded()) {
            return;
        }
        fabHiddenForForm = true;
        AnimationUtil.fabRollOut(findViewById(R.id.fab), null);
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.main_layout_placeholder, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Once a form is closed, the screen under it gets the FAB back, as BaseFragment set it up.
     */
    private void restoreFabAfterForm() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.main_layout_placeholder);
        // Only after a form hid the FAB, and only when the top fragment in the placeholder is a
        // BaseFragment.
        if (!fabHiddenForForm || !(screen instanceof BaseFragment)) {
            return;
        }
        fabHiddenForForm = false;
        Integer fabIcon = ((BaseFragment) screen).getFabIcon();
        // -1, like null, means the screen has no FAB, so it stays hidden.
        if (fabIcon != null && fabIcon != -1) {
            AnimationUtil.fabRollIn(findViewById(R.id.fab), fabIcon);
        }
    }

    /* --- Slider --- */

    private TextView getSliderText(int id) {
        // The slider texts sit in its first header view.
        return navigationView.getHeaderView(0).findViewById(id);
    }

    /**
     * Shows the customer's newest parking in the slider.
     */
    public void updateLatestParking() {
        CommHelper.parkingModule.getParkingList(new ModuleResponseHandler<ParkingBeanList>() {
            @Override
            public void handle(ParkingBeanList response, Exception e) {
                // With no list, or an empty one, the text stays as it was.
                if (response == null || !ValidateUtil.nonNullAndNotEmpty(response.getList())) {
                    return;
                }
                // The request sorts by start time, newest first, so item 0 is the latest parking.
                ParkingBean parking = response.getList().get(0);
                getSliderText(R.id.txt_latest_parking).setText(getString(R.string.parking) + ": "
                        + parking.getVehicleid() + ", " + DateUtil.formatDate(parking.getStarttime()) + " "
                        + DateUtil.formatRangeTimeOnly(parking.getStarttime(), parking.getEndtime()));
            }
        }, null, 0, 1, null, null, "starttime:DESC");
    }

    /**
     * Shows the given reload in the slider as the latest one.
     */
    public void updateLatestReload(ReloadBean reload) {
        // reload must not be null.
        getSliderText(R.id.txt_latest_reload).setText(getString(R.string.reload) + ": RM "
                + FormatUtil.format2Decimal(reload.getDocamt()) + ", " + DateUtil.formatDateTime(reload.getDocdate()));
    }

    public void updateVehicleCount(List<Vehicle> vehicles) {
        updateVehicleCount(vehicles.size());
    }

    /**
     * Shows the number of vehicles on the slider's vehicles item.
     */
    public void updateVehicleCount(int count) {
        // The title is rebuilt from the string each time, so repeated calls do not stack counts.
        navigationView.getMenu().findItem(R.id.nav_vehicle).setTitle(getString(R.string.vehicles) + " (" + count + ")");
    }

    /* --- Toolbar --- */

    public void setSubtitle(String subtitle) {
        // The action bar is the toolbar set in onCreate.
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Shows the whole toolbar again after a screen has scrolled it away.
     */
    public void resetAppBarLayout() {
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true, true);
    }

    /* --- Actions --- */

    /**
     * Sets the expiry alarm of a new parking: AlarmReceiver warns the set number of minutes before
     * it ends. Each vehicle has one alarm, so an extension moves it to the new end.
     */
    public void startAlarm(Date endTime, Parking parking) {
        int preNotifyMinutes = PreferenceUtil.getPreNotifyMinutes(this);
        // The end time is on the server's clock; the alarm runs on the device's.
        long triggerAt = endTime.getTime() - serverTimeOffset - Millis.fromMinutes(preNotifyMinutes);

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("stringBuilder",
                "Parking " + parking.getVehicleid() + " expires within " + preNotifyMinutes + " minutes.");
        intent.putExtra("silent", false);
        // The request code is the vehicle id's hash, so a later alarm for the same vehicle
        // replaces this one, and FLAG_UPDATE_CURRENT gives it the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, parking.getVehicleid().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set may deliver later than triggerAt, and a time already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }

    /**
     * Shows a position on a map app, with the label at it; position is "latitude,longitude".
     */
    public void launchMap(String label, String position) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(String.format("%s@%s", label, position), "UTF-8")));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The next barcode scanned goes into the given field.
     */
    public void barcodeInputBind(EditText editText) {
        // The field stays the target for every later scan until another field is bound.
        barcodeInput = editText;
    }

    /**
     * Signs out on the server and on the device, then asks for a sign-in again. May be called from
     * any thread.
     */
    public void signOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server's answer is ignored; the device signs out whether or not it arrives.
                CommHelper.customerModule.signOut(new ModuleResponseHandler<String>() {
                    @Override
                    public void handle(String result, Exception e) {
                    }
                });
                // Removing the stored customer is what makes the next start ask for a sign-in.
                DBHelper.clearStoreTable(MainActivity.this, Customer.class);
                // onActivityResult handles the result: RESULT_OK starts again, anything else
                // finishes.
                startActivityForResult(new Intent(MainActivity.this, SignInActivity.class),
                        ActivityRequestCode.SIGN_IN);
            }
        });
    }

    /* --- Results --- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the fragments' own requests go back to them from here.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityRequestCode.SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // start(true) shows the home list, replacing whatever screen was open before the
                // sign-out.
                start(true);
            } else {
                // Leaving the sign-in without signing in closes this activity too.
                finish();
            }
            return;
        }

        // Any other result is tried as a barcode scan; parseActivityResult returns null for
        // request codes that are not the scanner's.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null && barcodeInput != null) {
            barcodeInput.setText(scanResult.getContents());
        }
    }

    /**
     * The screens ask for permissions through this activity, so each screen shown gets the result
     * and picks out its own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getFragments holds the fragments added now, forms included. Screens kept only on the
        // back stack get nothing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes a slider that is locked open.
        if (isPanelSlidable() && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
