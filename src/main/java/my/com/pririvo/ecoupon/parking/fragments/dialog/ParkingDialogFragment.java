/*
 * Builds a new or extended parking session and sends it to the server after a confirmation dialog.
 * onCreateView reads the flags; onActivityCreated runs initUI, which wires the listeners, fills
 * the vehicle and council spinners from the local database and starts location lookup, and then
 * applies any extension record left by the static setters. Each duration button stores minutes,
 * rate and amount through setMinutes, and getCurrentParking combines those fields, the spinner
 * selections and the shared location into a Parking. The create button checks it against the 18:00
 * cutoff and passes it to createParking, whose server reply picks the toast shown.
 */
package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.adapters.TwoLineArrayAdapter;
import my.com.pririvo.ecoupon.parking.constants.ActivityRequestCode;
import my.com.pririvo.ecoupon.parking.fragments.ParkingListFragment;
import my.com.pririvo.ecoupon.parking.listeners.LocationInfo;
import my.com.pririvo.ecoupon.parking.listeners.LocationInfoListener;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Parking;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingHistoryBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingId;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleBeanList;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.AnimationUtil;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.DimenUtil;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.ecoupon.parking.util.StringUtil;
import my.com.pririvo.ecoupon.parking.util.TimeUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.ecoupon.parking.util.ValidateUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

/**
 * Callers must supply arguments holding the ISMYPARKING and ISEXTEND booleans. For an extension
 * they must also call one of the static setToExtendParking overloads before the fragment reaches
 * onActivityCreated, because that is the only place the pending record is read.
 */
public class ParkingDialogFragment extends BaseDialogFragment {

    public static final String FRAGMENT_NAME = "PARKING_DIALOG_FRAGMENT";

    private Button btn_time_picker;
    private ImageView img_pick_location;
    private LinearLayout ll_zone;
    private TextView balance_amnt;
    private RelativeLayout location_picker_layout;
    private SeekBar seekBar;
    private TextView dispDuration;
    private TextView txt_parking_location;
    private ProgressBar prs_parking_location;
    private Spinner spr_zone;
    private FloatingActionButton fab_create_parking;
    private Spinner spr_vehicle;
    private Spinner spr_council;
    private MainActivity activity;
    /**
     * Twelve-hour clock with an AM/PM marker, so 14:05 formats as "02:05 PM"; Locale.US keeps the
     * marker in English whatever the device language.
     */
    private DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * Bundle keys used by onSaveInstanceState; onActivityCreated reads back the two flag keys.
     */
    private static final String KEY_STORED_ISMYPARKING = "KEY_STORED_ISMYPARKING";
    private static final String KEY_STORED_ISEXTEND = "KEY_STORED_ISEXTEND";
    private static final String KEY_STORED_PARKING = "KEY_STORED_PARKING";

    /**
     * viewDestroyed is raised in onDestroyView so location callbacks arriving later touch no
     * views; stopped is raised in onStop and checked by the geocoder thread before it posts back
     * to the UI thread.
     */
    private boolean viewDestroyed = false, stopped = false;
    /**
     * The single LocationInfo shared across this fragment: setLocation copies fixes into it, the
     * geocoder thread writes its address, the map click reads its coordinates at click time,
     * getCurrentParking loads it into the Parking, and the location picker is created with it.
     */
    private LocationInfo location = new LocationInfo();
    private LocationInfoListener locationListener;

    /**
     * Session start, either picked by the user or taken from the extended parking's end time;
     * getTime and getEndTime dereference it, so it must be set before either runs, which initUI
     * does through setStartTime.
     */
    private Date startTime;
    /**
     * Written only by setMinutes together with selectedRate and selectedAmt, so the three always
     * describe the same duration button; getCurrentParking copies all three into the Parking.
     */
    private Integer selectedTime;
    private LinearLayout lin_layout;

    private BigDecimal selectedRate;
    private BigDecimal selectedAmt;
    private boolean isMyParking;
    private boolean isExtend;

    /**
     * Static so a caller can hand over the record before the fragment exists; shared by every
     * instance and consumed by the next onActivityCreated, which clears it. When both are set the
     * ParkingBean is used and the history record stays pending.
     */
    private static ParkingBean toExtendParking;
    private static ParkingHistoryBean toExtendParkingHistory;

    /**
     * The zone of the parking being extended, selected once the council listener has filled the
     * zone spinner; null for a new parking.
     */
    private String zoneToExtend;

    /**
     * Looked up by tag after initUI and may be null; when present its list is reloaded after each
     * server reply that closes the dialog.
     */
    private ParkingListFragment parkingListFragment;

    /**
     * Minutes represented by one seek bar step; toMinutes and fromMinutes both rely on it.
     */
    private static final int SEEK_SIZE = 1;
    /**
     * Offset added to seek bar progress; replaced by the selected council's minimum whenever a
     * council is chosen.
     */
    private int minMinutes = 30;        // Default minutes

    public ParkingDialogFragment() {
        super();
    }

    /**
     * Stores a live parking to be extended; read and cleared by the next onActivityCreated.
     */
    public static void setToExtendParking(ParkingBean parking) {
        toExtendParking = parking;
    }

    /**
     * Same as the ParkingBean overload, for a parking taken from history; checked only when no
     * ParkingBean is pending.
     */
    public static void setToExtendParking(ParkingHistoryBean parking) {
        toExtendParkingHistory = parking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here; a missing key reads as false, and both values can be
        // replaced from saved state in onActivityCreated.
        Bundle args = getArguments();
        isMyParking = args.getBoolean("ISMYPARKING");
        isExtend = args.getBoolean("ISEXTEND");

        return inflater.inflate(R.layout.fragment_create_parking, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the saved flags take precedence over the arguments read in
        // onCreateView.
        if (savedInstanceState != null) {
            isMyParking = savedInstanceState.getBoolean(KEY_STORED_ISMYPARKING);
            isExtend = savedInstanceState.getBoolean(KEY_STORED_ISEXTEND);
        }
        // initUI must run before the extension block: it sets the spinner adapters and the default
        // startTime, so selecting items earlier would act on empty spinners and an earlier start
        // time would be overwritten.
        initUI();
        parkingListFragment = (ParkingListFragment) getFragmentManager().findFragmentByTag("ParkingListFragment");

        if (toExtendParking != null) {
            String councilToExtend = toExtendParking.getCouncilid();
            String vehicleByToExtend = toExtendParking.getVehicleid();
            // Assigned before selectCouncil so the council listener, which calls
            // selectZone(zoneToExtend) after reloading the zone list, can pick the original zone.
            zoneToExtend = toExtendParking.getZoneid();
            Date endTimeByToExtend = toExtendParking.getEndtime();

            if (councilToExtend != null) {
                selectCouncil(councilToExtend);
            }

            if (vehicleByToExtend != null) {
                selectVehicle(vehicleByToExtend);
            }

            if (endTimeByToExtend != null) {
                // The extension starts where the old session ended, replacing the current-date
                // default set in initUI.
                setStartTime(endTimeByToExtend, false);
            }

            // Locked so the extension keeps the same council, zone and vehicle as the original
            // session.
            spr_council.setEnabled(false);
            spr_zone.setEnabled(false);
            spr_vehicle.setEnabled(false);

            toExtendParking = null; // clear out after used.
        }

        //..Extend Parking
        else if (toExtendParkingHistory != null) {
            // Same steps for a history record; this branch runs only when no ParkingBean was
            // pending.
            String councilToExtend = toExtendParkingHistory.getCouncilid();
            String vehicleByToExtend = toExtendParkingHistory.getVehicleid();
            zoneToExtend = toExtendParkingHistory.getZoneid();
            Date endTimeByToExtend = toExtendParkingHistory.getEndtime();

            if (councilToExtend != null) {
                selectCouncil(councilToExtend);
            }

            if (vehicleByToExtend != null) {
                selectVehicle(vehicleByToExtend);
            }

            if (endTimeByToExtend != null) {
                setStartTime(endTimeByToExtend, false);
            }

            spr_council.setEnabled(false);
            spr_zone.setEnabled(false);
            spr_vehicle.setEnabled(false);

            toExtendParkingHistory = null; // clear out after used.
        }

        // Passing true re-shows the location picker only if one is already registered under its
        // tag, so a fresh dialog does not open it by itself.
        showLocationPickerDialog(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getCurrentParking reads the spinners and the activity, so this relies on initUI having
        // run.
        outState.putParcelable(KEY_STORED_PARKING, getCurrentParking());
        outState.putBoolean(KEY_STORED_ISMYPARKING, isMyParking);
        outState.putBoolean(KEY_STORED_ISEXTEND, isExtend);
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a Parking from the current selections; empty spinners yield null ids rather than
     * errors, and the caller decides whether those are acceptable.
     */
    private Parking getCurrentParking() {
        Council council = (Council) spr_council.getSelectedItem();
        Vehicle vehicle = (Vehicle) spr_vehicle.getSelectedItem();
        Zone zone = (Zone) spr_zone.getSelectedItem();

        Parking parking = new Parking();

        ParkingId id = new ParkingId();
        parking.setId(id);

        if (ValidateUtil.nonNull(council)) {
            id.setCouncilid(council.getCouncilid());
        } else {
            id.setCouncilid(null);
        }
        if (ValidateUtil.nonNull(zone)) {
            parking.setZoneid(zone.getId().getZoneid());
        } else {
            parking.setZoneid(null);
        }
        // New sessions start at the activity's current date; extensions use startTime, which holds
        // the old end time or a picked time.
        if (!isExtend) {
            parking.setStarttime(activity.getCurrentDate());
        } else {
            parking.setStarttime(startTime);
        }
        if (!isExtend) {
            // Start times earlier than the 08:00:00 value derived from the start date are raised
            // to it; with that value at 08:00, a request made at 07:15 starts at 08:00 and its end
            // time is counted from there.
            if (parking.getStarttime().before(DateUtil.parseHHMMSS(parking.getStarttime(), "08:00:00"))) {
                parking.setStarttime(DateUtil.parseHHMMSS(parking.getStarttime(), "08:00:00"));
            }
        }
        // selectedTime is null until setMinutes runs; the council and zone listeners click the
        // 30-minute button to set it.
        parking.setDuration(selectedTime);

        if (ValidateUtil.nonNull(vehicle)) {
            parking.setVehicleid(vehicle.getId().getVehicleid());
        } else {
            parking.setVehicleid(null);
        }
        // Copies the shared location fields into the Parking, so whichever fix arrived last is
        // sent.
        parking.loadFromLocation(location);

        parking.setRate(selectedRate);
        parking.setAmt(selectedAmt);

        // The version string, device type "A" and the device clock time go out with every request.
        parking.setVersion(activity.getString(R.string.app_version));
        parking.setDeviceType("A");
        parking.setDevicedate(DateUtil.getDate());

        return parking;
    }


    /**
     * Selects the council whose id equals councilToExtend through UIUtil.selectSpinner; each
     * council in the adapter needs a non-null id because equals is called on it.
     */
    public void selectCouncil(final String councilToExtend) {
        UIUtil.selectSpinner(
                new UIUtil.ValueCompare<Council>() {

                    @Override
                    public boolean itemEquals(Council council) {
                        return council.getCouncilid().equals(councilToExtend);
                    }
                },
                spr_council);
    }

    /**
     * Matches on the vehicle id inside the Vehicle's composite id; each vehicle needs a non-null
     * id for the same reason.
     */
    public void selectVehicle(final String vehicleByToExtend) {
        UIUtil.selectSpinner(
                new UIUtil.ValueCompare<Vehicle>() {

                    @Override
                    public boolean itemEquals(Vehicle vehicle) {
                        return vehicle.getId().getVehicleid().equals(vehicleByToExtend);
                    }
                },
                spr_vehicle);
    }

    /**
     * Called by the council listener with zoneToExtend, which is null for a new parking;
     * equals(null) is false for every zone, so the comparator then matches nothing.
     */
    public void selectZone(final String zoneToExtend) {
        UIUtil.selectSpinner(
                new UIUtil.ValueCompare<Zone>() {

                    @Override
                    public boolean itemEquals(Zone zone) {
                        return zone.getId().getZoneid().equals(zoneToExtend);
                    }
                },
                spr_zone);
    }

    /**
     * Wires the whole form. Listeners are attached before loadDropDowns fills the spinners, so the
     * council listener is in place for the first council selection, and startTime is set before
     * the time picker can read it.
     */
    private void initUI() {
        activity = (MainActivity) getActivity();
        // Views are looked up through the activity rather than this fragment's view, so these ids
        // must be unique among everything the activity shows.
        lin_layout = activity.findViewById(R.id.create_parking_lin_layout);
        activity.applyContentPadding(lin_layout, DimenUtil.pxFromDp(activity, 30));
        seekBar = activity.findViewById(R.id.seek_bar);
        fab_create_parking = activity.findViewById(R.id.fab_create_parking);
        spr_vehicle = activity.findViewById(R.id.spr_vehicle);
        spr_zone = activity.findViewById(R.id.spr_zone);
        spr_council = activity.findViewById(R.id.spr_council);
        dispDuration = activity.findViewById(R.id.disp_duration);
        btn_time_picker = activity.findViewById(R.id.btn_time_picker);
        txt_parking_location = activity.findViewById(R.id.txt_parking_location);
        prs_parking_location = activity.findViewById(R.id.prs_parking_location);
        img_pick_location = activity.findViewById(R.id.img_pick_location);
        location_picker_layout = activity.findViewById(R.id.location_picker_layout);
        ll_zone = activity.findViewById(R.id.ll_zone);
        balance_amnt = activity.findViewById(R.id.balance_amnt);

        final Button btn_30min = activity.findViewById(R.id.btn_30min);
        final Button btn_1hr = activity.findViewById(R.id.btn_1hr);
        final Button btn_2hr = activity.findViewById(R.id.btn_2hr);
        final Button btn_3hr = activity.findViewById(R.id.btn_3hr);
        final Button btn_5hr = activity.findViewById(R.id.btn_5hr);
        final Button btn_9hr = activity.findViewById(R.id.btn_9hr);
        final Button btn_10hr = activity.findViewById(R.id.btn_10hr);

        btn_30min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 30 minutes uses 0.40 as both rate and amount; from one hour on, the amount is
                // the hours times the 0.6 rate.
                setMinutes(30, BigDecimal.valueOf(0.40), BigDecimal.valueOf(0.40));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
            }
        });

        btn_1hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 60 minutes: 1 hour × 0.6 = 0.60.
                setMinutes(60, BigDecimal.valueOf(0.6), BigDecimal.valueOf(0.60));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
            }
        });

        btn_2hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 120 minutes: 2 hours × 0.6 = 1.20.
                setMinutes(120, BigDecimal.valueOf(0.6), BigDecimal.valueOf(1.20));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
            }
        });

        btn_3hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 180 minutes: 3 hours × 0.6 = 1.8.
                setMinutes(180, BigDecimal.valueOf(0.6), BigDecimal.valueOf(1.8));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
            }
        });

        btn_5hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 300 minutes: 5 hours × 0.6 = 3.0.
                setMinutes(300, BigDecimal.valueOf(0.6), BigDecimal.valueOf(3.0));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
            }
        });

        btn_9hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 540 minutes: 9 hours × 0.6 = 5.4; setMinutes updates the label directly for this
                // value instead of moving the seek bar.
                setMinutes(540, BigDecimal.valueOf(0.6), BigDecimal.valueOf(5.4));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
            }
        });

        btn_10hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 600 minutes: 10 hours × 0.6 = 6.0, handled like 540 in setMinutes.
                setMinutes(600, BigDecimal.valueOf(0.6), BigDecimal.valueOf(6.0));
                btn_30min.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_1hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_2hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_3hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_5hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_9hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_normal));
                btn_10hr.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
            }
        });

        // Choosing a council changes the minimum duration, resets the duration to 30 minutes,
        // rebuilds the zone list for that council and tries to reselect the extended zone.
        spr_council.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Council council = (Council) spr_council.getItemAtPosition(position);

                // Set before the click so setMinutes and fromMinutes use this council's minimum.
                // With a minimum of 30, the 30-minute click gives progress 0; with a minimum of
                // 60, fromMinutes(30) is clamped to 0 as well.
                minMinutes = council.getMinMinutes();

                // Reset to the first time period
                btn_30min.performClick();

                // Zones are reloaded before selectZone, since the new adapter replaces the
                // spinner's items.
                loadZoneDropDown(council.getCouncilid());
                selectZone(zoneToExtend);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Starts the balance request; its reply fills balance_amnt later, independently of the
        // rest of initUI.
        loadAccountsList();

        // Changing zone also resets to the 30-minute button, so the rate and amount from an
        // earlier choice are replaced.
        spr_zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                btn_30min.performClick();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        AnimationUtil.fabPopIn(fab_create_parking);

        // Runtime permission checks apply from API 23; older versions hold the permissions from
        // install and go straight to startGPS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat
                    .checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);

                // The request code must match the case in onRequestPermissionsResult. The
                // result is routed back to startGPS from there.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, ActivityRequestCode.ACCESS_FINE_LOCATION);
            } else {
                // Make sure GPS is enable then only proceed to start GPS
                startGPS(true);
            }
        } else {
            // Make sure GPS is enable then only proceed to start GPS
            startGPS(true);
        }

        // Fills the spinners only after their listeners exist, so the first council selection runs
        // the council listener.
        loadDropDowns();

        // Default start is now; an extension replaces it right after initUI returns.
        setStartTime(activity.getCurrentDate(), true);

        // The picker opens at the current startTime in 12-hour mode and passes the chosen hour and
        // minute to setStartTime, which keeps today's date.
        btn_time_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = getTime();
                TimePickerDialog timePicker = new TimePickerDialog(activity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                setStartTime(hourOfDay, minute);
                            }
                        },
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        false);
                timePicker.show();
            }
        });

        // Validates the three selections, then either warns about the daily window or moves on to
        // the confirmation dialog.
        fab_create_parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Council council = (Council) spr_council.getSelectedItem();
                Vehicle vehicle = (Vehicle) spr_vehicle.getSelectedItem();
                Zone zone = (Zone) spr_zone.getSelectedItem();

                // Checks run in this order, and only the first missing item is reported.
                if (ValidateUtil.isNull(council)) {
                    UIUtil.toast(activity, "No Active Council", UIUtil.ToastType.ERROR, UIUtil.ToastPosition.BOTTOM);
                } else if (ValidateUtil.isNull(vehicle)) {
                    UIUtil.toast(activity, "No Register Vehicle", UIUtil.ToastType.ERROR, UIUtil.ToastPosition.BOTTOM);
                } else if (ValidateUtil.isNull(zone)) {
                    UIUtil.toast(activity, "No Zone Selected", UIUtil.ToastType.ERROR, UIUtil.ToastPosition.BOTTOM);
                } else {
                    final Parking parking = getCurrentParking();
                    // Counts minutes from the device clock to the 18:00:00 time built from the
                    // start, plus 30 minutes of slack. With that cutoff at 18:00 and the clock at
                    // 17:00, diff is 3,600,000 ms, so minutes is 60 + 30 = 90.
                    Date endDate = DateUtil.parseHHMMSS(parking.getStarttime(), "18:00:00");
                    Long diff = endDate.getTime() - DateUtil.getDate().getTime();
                    Long minutes = (diff / (60 * 1000)) + 30;

                    // Durations longer than that allowance show the alert, except the 30-minute
                    // one, which always proceeds. Continuing the example, 120 minutes alerts while
                    // 60 and 30 go to createParking.
                    if (minutes < parking.getDuration()) {
                        if (parking.getDuration() != 30) {
                            alert(parking);
                        } else {
                            createParking(parking);
                        }
                    } else {
                        createParking(parking);
                    }
                }
            }
        });

        // Each progress change, whether from the user or from setMinutes, recomputes the duration
        // label.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With minMinutes 30, progress 90 gives 120 minutes.
                int minutes = toMinutes(progress);
                String duration = StringUtil.getDurationString(minutes);

                // An empty duration string falls back to the pick-duration prompt.
                if ("".equals(duration)) {
                    duration = getResourceString(R.string.pick_duration);
                }
                // Update text
                dispDuration.setText(duration);
                // Update time range
                updateTimeRange(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Lays out duration buttons three per row in tl_duration after clearing it. With HOURLY_INC 60
     * and NO_OF_PERIOD 150, minExtra is 30 and max is 120, so the loop adds buttons for 60 and
     * 120, then the extra period adds one for minute 180, filling the row to three, which the
     * final block attaches.
     */
    private void buildDurationTable(final int HOURLY_INC, final int NO_OF_PERIOD) {
        int hour = NO_OF_PERIOD / HOURLY_INC;
        int minExtra = NO_OF_PERIOD % HOURLY_INC;
        int max = NO_OF_PERIOD - minExtra;

        TableLayout tl = activity.findViewById(R.id.tl_duration);
        tl.removeAllViews();

        TableRow tr = new TableRow(activity);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        int minute = HOURLY_INC;
        int col = 0;
        // A row is attached to the table only once it holds three buttons; a partial row is left
        // for the code below.
        while (minute <= max) {
            createDurationButton(minute, tr);
            col++;

            // Start a new row
            if (col == 3) {
                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
                tr = new TableRow(activity);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                col = 0;
            }

            minute = minute + HOURLY_INC;
        }

        // The last period
        if (minExtra > 0) {
            // Start a new row
            if (col == 0) {
                tr = new TableRow(activity);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
            }

            createDurationButton(minute, tr);

            col++;
        }

        // Pads a partial last row with invisible buttons of the same 0.3 weight, so its visible
        // buttons keep the width of a full row's columns.
        if (col > 0) {
            while (col < 3) {
                Button btn = new Button(activity);
                btn.setText("");
                btn
                        .setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
                btn.setVisibility(View.INVISIBLE);
                tr.addView(btn);
                col++;
            }
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Labels the button with the minutes in short form and keeps the raw minute count as its tag
     * string.
     */
    private void createDurationButton(int minute, TableRow tr) {
        Button btn = new Button(activity);
        btn.setText(TimeUtil.toShortForm(minute));
        btn.setTag(String.valueOf(minute));
        btn.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float.valueOf((String) v.getTag());
            }
        });
        tr.addView(btn);
    }

    /**
     * Decides which location row is visible. Callers pass true when location permission is granted
     * or not needed; false, after a refused request, shows the GPS message.
     */
    private void startGPS(boolean fromFirstResume) {
        LinearLayout ll_get_location = activity.findViewById(R.id.ll_get_location);
        LinearLayout ll_gps_msg = activity.findViewById(R.id.ll_gps_msg);
        if (fromFirstResume) {
            if (PreferenceUtil.getEnableGps(activity) && isMyParking) {
                ll_get_location.setVisibility(View.VISIBLE);
                ll_gps_msg.setVisibility(View.GONE);
                // A location whose address is already known from an earlier fix is reused instead
                // of waiting for a new one.
                if (location.getAddress() != null) {
                    setLocation(location);
                } else {
                    // The listener is kept in a field so onDestroyView can stop it.
                    locationListener = new LocationInfoListener(getActivity()) {
                        @Override
                        public void onLocationInfoChanged(LocationInfo info) {
                            // Callbacks after the view is gone are dropped, since setLocation
                            // touches views.
                            if (viewDestroyed) {
                                return;
                            }
                            setLocation(info);
                        }

                        @Override
                        public void anyProviderEnabled(boolean enabled) {
                            if (location == null) {
                                if (enabled) {
                                    txt_parking_location.setText("");
                                    prs_parking_location.setVisibility(View.VISIBLE);
                                } else {
                                    updateAddress(null);
                                }
                            }
                        }
                    };
                }
            } else {
                // Without the GPS preference, or when isMyParking is false, the location row is
                // hidden; the GPS message appears only when isMyParking is set.
                if (isMyParking) {
                    ll_gps_msg.setVisibility(View.VISIBLE);
                }
                ll_get_location.setVisibility(View.GONE);
            }
        } else {
            ll_gps_msg.setVisibility(View.VISIBLE);
            ll_get_location.setVisibility(View.GONE);
        }
    }

    /**
     * One-button warning for durations beyond the allowance; its listener does nothing, so the
     * form stays open for another choice.
     */
    public void alert(Parking parking) {
        UIUtil.OnClickListener listener = new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType which) {

            }
        };

        UIUtil.dialogOneButton(
                listener,
                activity,
                "<font color='red'>ALERT!!!</font>",
                "<p style=\"text-align:justify\"> Parking Time Valid From <br>8.00 am - 6.00 pm ONLY. <br>" +
                        "<font color='red'> PLEASE CHOOSE THE RIGHT TIME </font></p>",
                "OK");
    }

    /**
     * Confirms and submits. The end time is filled first because the request and, on success, the
     * alarm both use it.
     */
    public void createParking(final Parking parking) {
        updateEndTime(parking);

        String message;
        // The confirmation body is HTML with <br> separators, displayed by UIUtil.confirmHTML.
        String vehicleno = getString(R.string.vehicle) + " \t: " + parking.getVehicleid() + "<br>";
        String council_code = getString(R.string.council) + "\t: " + parking.getId().getCouncilid() + "<br>";

        String duration = getString(R.string.duration) + "\t: " + TimeUtil.toShortForm(parking.getDuration()) + "<br>";

        String amt = getString(R.string.amount) + "\t: RM " + FormatUtil.format2Decimal(parking.getAmt()) + "<br><br>"
                + "<br>" + "<br>" + "<font color=\"red\" >" + getString(R.string.note_parking)
                + "<br>Riverton City Council Area </font>";

        message = vehicleno + council_code + duration + amt;


        UIUtil.OnClickListener listener = new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType which) {
                // Only the positive button submits; any other button does nothing here.
                if (which == UIUtil.ButtonType.POSITIVE) {
                    final ProgressDialog progressDialog = UIUtil.progress(activity, getString(R.string.parking), getString(R.string.progress_please_wait));
                    progressDialog.show();

                    try {
                        // handle receives the server's status string; a null string is treated as
                        // a failure.
                        CommHelper.parkingModule.createParkingV2(new ModuleResponseHandler<String>() {
                            @Override
                            public void handle(String responseParking, Exception e) {
                                try {
                                    // The progress dialog is dismissed first; if that throws, the
                                    // form returns to the front page at once.
                                    progressDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    backToFrontPage();
                                }

                                String alertMessage = null;
                                UIUtil.ToastType toastType = UIUtil.ToastType.INFO;
                                // A null reply shows a failure toast and returns to the front
                                // page; alertMessage stays null, so no second toast appears.
                                if (responseParking == null) {
                                    UIUtil.toast (
                                            activity,
                                            getString(R.string.unable_create_park),
                                            UIUtil.ToastType.ERROR);
                                    backToFrontPage ();
                                } else {

                                    // Known codes map to messages: A0001 and A0002 to insufficient
                                    // balance, A0003 to changed data, P0001 to a vehicle already
                                    // parked; each of these also closes the form through
                                    // backToFrontPage.
                                    switch (responseParking) {
                                        case "A0001":
                                        case "A0002":
                                            toastType = UIUtil.ToastType.WARNING;
                                            alertMessage = getString(R.string.insufficient_balance);
                                            backToFrontPage();
                                            break;

                                        case "A0003":
                                            toastType = UIUtil.ToastType.ERROR;
                                            alertMessage = getString(R.string.data_modified);
                                            backToFrontPage();
                                            break;

                                        case "P0001":
                                            toastType = UIUtil.ToastType.WARNING;
                                            alertMessage = parking.getVehicleid() + getString(R.string.already_park_time);
                                            backToFrontPage();
                                            break;
                                        // Success closes the form, refreshes the list, schedules
                                        // an alarm at the end time and updates the latest parking
                                        // before dismissing; the toast joins the vehicle id, the
                                        // success text and the duration, such as 60, with the
                                        // minutes label.
                                        case "0": // Success

                                            toastType = UIUtil.ToastType.SUCCESS;
                                            alertMessage = getString(R.string.vehicle) + parking.getVehicleid() +
                                                    getString(R.string.success_park_for) + parking.getDuration() + (" ") + getString(R.string.minutes);
                                            activity.getSupportFragmentManager().popBackStack();

                                            if (parkingListFragment != null) {
                                                parkingListFragment.reloadParkingList();
                                            }

                                            activity.startAlarm(parking.getEndtime(), parking);

                                            activity.updateLatestParking();

                                            dismiss();
                                            break;
                                        // Any other string is shown verbatim with the default INFO
                                        // type, and the dialog stays open.
                                        default:
                                            // Show any other response as is
                                            alertMessage = responseParking;
                                            break;
                                    }
                                }

                                // One toast per reply, using the type chosen above.
                                if (alertMessage != null) {

                                    UIUtil.toast(activity, alertMessage, toastType, UIUtil.ToastPosition.BOTTOM);
                                }
                            }
                        }, parking);
                    } catch (Exception e) {
                        // Reached when createParkingV2 throws before any reply; shows a failure
                        // toast, then closes the progress dialog and the form.
                        e.printStackTrace();
                        UIUtil.toast(activity, getString(R.string.unable_create_park), UIUtil.ToastType.ERROR);
                        try {
                            progressDialog.dismiss();
                            backToFrontPage();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        };

        UIUtil.confirmHTML(
                listener,
                activity,
                getString(R.string.title_confirm_park),
                message,
                getString(R.string.ok));
    }

    /**
     * Shared exit path: pops the back stack, reloads the parking list when it was found, refreshes
     * the latest parking and dismisses this dialog.
     */
    public void backToFrontPage() {
        activity.getSupportFragmentManager().popBackStack();
        if (parkingListFragment != null) {
            parkingListFragment.reloadParkingList();
        }
        activity.updateLatestParking();
        dismiss();
    }


    /**
     * Update address to text view
     *
     * @param address An address, or null if address not available
     */
    public void updateAddress(final String address) {
        if (address == null) {
            txt_parking_location.setTextColor(getResources().getColor(R.color.redish));
            txt_parking_location.setText(getString(R.string.location_disable));
        } else {
            txt_parking_location.setTextColor(getResources().getColor(R.color.primary_darker));
            txt_parking_location.setText(address);
        }
        // The progress indicator is hidden in both cases, ending the wait started by
        // updateAddress().
        prs_parking_location.setVisibility(View.GONE);
    }

    /**
     * Update network call to load address and set to text view
     */
    public void updateAddress() {
        // Geocoding can block, so it runs on a new thread and only the text update is posted back
        // to the UI thread.
        try {
            prs_parking_location.setVisibility(View.VISIBLE);
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Takes only the first match; an empty result throws from get(0), which the
                    // catch below logs, leaving the text unchanged.
                    Geocoder geocoder = new Geocoder(activity);
                    try {
                        Address addr = geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(), 1).get(0);
                        // Joins at most three address lines with ", ", so lines A, B, C and D give
                        // "A, B, C".
                        StringBuilder sb = new StringBuilder();
                        // Get only first 3 lines of address so that it won't be too long
                        for (int i = 0; i <= addr.getMaxAddressLineIndex() && i < 3; i++) {
                            if (i > 0) {
                                sb.append(", ");
                            }
                            sb.append(addr.getAddressLine(i));
                        }
                        // Stored on the shared location so startGPS can reuse it and
                        // getCurrentParking sends it.
                        location.setAddress(sb.toString());
                        // After onStop no UI update is posted.
                        if (!stopped) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateAddress(location.getAddress());
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };
            t.start();
        } catch (Exception exx) {
            exx.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Called with each new fix: tints the pick icon, makes the location row open the coordinates
     * in a map app, copies the fix into the shared location and starts geocoding it.
     */
    public void setLocation(LocationInfo newInfo) {

        img_pick_location.setColorFilter(this.getResources().getColor(R.color.primary_darker));

        location_picker_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI that queries "@latitude,longitude" read from the shared
                // location at click time, so the latest fix is shown.
                String geoUri = String.format(Locale.ENGLISH, "geo:0,0?q=")
                        + Uri.encode(
                        String.format("%s@%s,%s", "", location.getLatitude(), location.getLongitude()),
                        "UTF-8");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(geoUri);
                mapIntent.setData(data);
                // The intent is started only when some app can handle it; otherwise the click does
                // nothing.
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(mapIntent);

                }
            }
        });


        // The fix must be copied before updateAddress, whose thread reads the shared location's
        // coordinates.
        newInfo.setToLocation(location);

        updateAddress();
    }

    @Override
    public void onDestroyView() {
        // Stops location updates; viewDestroyed covers callbacks already under way.
        if (locationListener != null) {
            locationListener.stopListening();
        }

        viewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Get end time of parking as per current selected start time and duration
     */
    private Date getEndTime() {
        // With startTime at 14:30 and 120 minutes on the seek bar, the result is 16:30.
        return DateUtil.getAfterMinutes(getTime(), getMinutes());
    }

    /**
     * Get end time of parking as per parking starttime and duration
     */
    private Date getEndTime(Parking parking) {
        // With a start of 08:00 and a duration of 180, the result is 11:00.
        return DateUtil.getAfterMinutes(parking.getStarttime(), parking.getDuration());
    }

    /**
     * Update end time of parking as per parking starttime and duration
     */
    private void updateEndTime(Parking parking) {
        parking.setEndtime(getEndTime(parking));
    }

    /**
     * Maps seek bar progress to minutes: with minMinutes 30, progress 0 is 30 minutes and progress
     * 90 is 120.
     */
    private int toMinutes(int progress) {
        return ((progress * SEEK_SIZE) + minMinutes);
    }

    /**
     * Inverse of toMinutes, clamped at 0 below the minimum: with minMinutes 30, 120 gives 90 and
     * 20 gives 0.
     */
    private int fromMinutes(int minutes) {
        if (minutes < minMinutes) {
            return 0;
        } else {
            return (minutes - minMinutes) / SEEK_SIZE;
        }
    }

    /**
     * Convert progress to minutes.
     */
    private int getMinutes() {
        int progress = seekBar.getProgress();
        return toMinutes(progress);
    }

    /**
     * Records the chosen button's minutes, rate and amount, then updates the duration display.
     */
    private void setMinutes(int minutes, BigDecimal rate, BigDecimal amount) {
        selectedTime = minutes;
        selectedRate = rate;
        selectedAmt = amount;

        // 540 and 600 set the label directly and leave the seek bar where it is.
        if (selectedTime == 540 || selectedTime == 600) {

            String duration = StringUtil.getDurationString(selectedTime);
            if ("".equals(duration)) {
                duration = getResourceString(R.string.pick_duration);
            }

            // Update text
            dispDuration.setText(duration);

            // Update time range
            updateTimeRange(true);

        } else {
            int progress = fromMinutes(minutes);
            // SeekBar calls its listener only when progress changes, so if both the target and the
            // current progress are 0 the bar is moved to 1 first; setting it back to 0 then
            // refreshes the label.
            if (progress == 0 && seekBar.getProgress() == 0) {
                seekBar.setProgress(1);
            }
            seekBar.setProgress(progress);
        }
    }

    private void updateTimeRange(boolean animate) {
    }

    /**
     * Calendar at startTime, used to open the time picker and to compute getEndTime.
     */
    private Calendar getTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(startTime);
        return c;
    }

    /**
     * Uses today's date with the picked hour and minute; seconds and milliseconds come from the
     * current clock, so picking 2:30 PM yields 14:30 today.
     */
    private void setStartTime(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        setStartTime(c.getTime(), false);
    }

    /**
     * Stores the start time for getTime and, in extend mode, for getCurrentParking.
     */
    private void setStartTime(Date date, boolean isCreation) {
        startTime = date;
    }


    /**
     * Only zones of the given council are shown. When the council has none, the zone row is
     * hidden and the spinner is emptied, so no zone of another council stays selected.
     */
    private void loadZoneDropDown(String councilid) {
        // Reads every zone from the local database and keeps those whose council id equals
        // councilid; councilid must be non-null because equals is called on it.
        List<Zone> allZones = DBHelper.getZoneList(activity, true);
        List<Zone> zoneList = new ArrayList<>();

        if (ValidateUtil.nonNullAndNotEmpty(allZones)) {
            for (Zone zone : allZones) {
                if (councilid.equals(zone.getId().getCouncilid())) {
                    zoneList.add(zone);
                }
            }
        }

        spr_zone.setAdapter(new TwoLineArrayAdapter(activity, zoneList));
        if (ValidateUtil.nonNullAndNotEmpty(zoneList)) {
            ll_zone.setVisibility(View.VISIBLE);
        } else {
            ll_zone.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches account balances asynchronously and shows the first account's balance in RM with two
     * decimals.
     */
    private void loadAccountsList() {
        CommHelper.customerModule.getCustomerAccountBalance(new ModuleResponseHandler<CustomerAccountList>() {
            @Override
            public void handle(CustomerAccountList list, Exception e) {
                // A null list leaves the text as it is; an empty list shows RM 0.00.
                if (list == null) {
                    return;
                } else {
                    if (list.size() == 0) {
                        balance_amnt.setText("RM 0.00");
                    } else {
                        balance_amnt.setText("RM " + (FormatUtil.format2Decimal(list.get(0).getBalamt())));
                    }
                }
            }
        });
    }

    /**
     * Fills the vehicle and council spinners from the local database; selecting a council through
     * the new adapter lets the council listener load that council's zones.
     */
    private void loadDropDowns() {
        ArrayList<Vehicle> vehicleList = DBHelper.getVehicleList(activity, false);
        List<Council> councilList = DBHelper.getCouncilList(activity, false);

        spr_vehicle.setAdapter(new TwoLineArrayAdapter(activity, vehicleList));
        spr_council.setAdapter(new TwoLineArrayAdapter(activity, councilList));
    }

    /**
     * Fetches vehicles from the server ordered by "id.vehicleid:ASC", replaces the vehicle adapter
     * and dismisses the progress dialog once the list arrives.
     */
    private void loadVehicleList() {
        final ProgressDialog progressDialog = UIUtil.progress(activity, getString(R.string.parking), getString(R.string.progress_loading));
        progressDialog.show();

        CommHelper.vehicleModule.getVehicleList(new ModuleResponseHandler<VehicleBeanList>() {
            @Override
            public void handle(VehicleBeanList vehicleBeanList, Exception e) {

                if (vehicleBeanList == null) {
                    return;
                } else {
                    List vehicles = vehicleBeanList.getList();
                    spr_vehicle.setAdapter(new TwoLineArrayAdapter(activity, vehicles));

                    if (ValidateUtil.nonNull(progressDialog)) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, null, 0, -1, "id.vehicleid:ASC");
    }

    /**
     * Adds the location picker to android.R.id.content. With skipIfMissing true it acts only when
     * a picker already exists under its tag, adding it again if it is not added; with false and no
     * picker, a new one is created from the shared location and put on the back stack.
     */
    private void showLocationPickerDialog(boolean skipIfMissing) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("LocationPickerFragment");
        if (skipIfMissing && fragment == null) {
            return; // Skip if location picker not in backstack
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (fragment == null) {
            transaction.
                    add(android.R.id.content, LocationPickerFragment.create(location), "LocationPickerFragment")
                    .addToBackStack("LocationPickerFragment");
        } else {
            if (!fragment.isAdded()) {
                transaction.add(android.R.id.content, fragment, "LocationPickerFragment");
            }
        }
        transaction.commit();
    }


    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permission, int[] grantResults) {
        switch (requestcode) {
            case ActivityRequestCode.ACCESS_FINE_LOCATION:
                // Only the first result is checked, which is the fine location entry because it
                // was requested first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGPS(true);
                } else {
                    startGPS(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestcode, permission, grantResults);
                break;
        }
    }
}
