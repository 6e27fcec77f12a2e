/*
 * Shows a map next to a list of the agents nearest to a position. onActivityCreated wires up the
 * MapView, the list and swipe-to-refresh. Once onMapReady delivers the map, the location
 * permission is checked and startGPS centres it on the last known fix. setGPSOnMap records each
 * new position in lastLatitude/lastLongitude and asks the agent module for the nearest agents,
 * whose reply replaces agentLocationList and refreshes the adapter. New positions come from the
 * map's my-location button, from an optional preference-driven location listener and from
 * swipe-to-refresh, which reuses the last recorded position.
 */
package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.VarColumnGridLayoutManager;
import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;
import my.com.pririvo.ecoupon.parking.components.viewholders.AgentLocationViewHolder;
import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;
import my.com.pririvo.ecoupon.parking.constants.ActivityRequestCode;
import my.com.pririvo.ecoupon.parking.fragments.BaseFragment;
import my.com.pririvo.ecoupon.parking.listeners.LocationInfo;
import my.com.pririvo.ecoupon.parking.listeners.LocationInfoListener;
import my.com.pririvo.ecoupon.parking.model.beans.AgentLocation;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.base.AgentLocationBeanList;
import my.com.pririvo.ecoupon.parking.util.LocationUtil;
import my.com.pririvo.ecoupon.parking.util.PreferenceUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.ValidationUtil;

public class AgentLocationFragment extends BaseFragment implements OnMapReadyCallback {

    public static final String FRAGMENT_NAME = "AgentLocationFragment";

    /**
     * Location passed to create(); read back from the arguments in onCreate and overwritten in
     * place by updateMapCenterToLocation.
     */
    private LocationInfo location;
    private LocationInfoListener locationListener;
    /**
     * Set in onDestroy so that listener updates arriving after that no longer move the map or
     * start requests.
     */
    private boolean viewDestroyed = false;
    private ImageButton btn_select_location;

    private MainActivity activity;
    /**
     * Assigned only in onMapReady; every camera move, marker change and projection lookup below
     * goes through it.
     */
    private GoogleMap googleMap;
    private MapView mapView;
    private ParkingDialogFragment parkingDialogFragment;
    private RelativeLayout relativeLayout;
    private static final String KEY_SAVED_LOCATION = "KEY_SAVED_LOCATION";

    private SwipeRefreshLayout swipeRefreshLayout;
    private Vehicle criteria;
    private AgentLocationAdapter adapter;
    private RecyclerViewOnEmptySupport recyclerView;
    private final ArrayList<AgentLocation> agentLocationList = new ArrayList<>();
    /**
     * Position of the last agent search; both start at zero, which onRefresh treats as "no
     * position recorded yet".
     */
    private Double lastLatitude = 0d, lastLongitude = 0d;
    /**
     * Set by a tap on the my-location button so that only the next my-location change starts a
     * search; cleared as soon as that change is handled.
     */
    private boolean searchAgent = false;

    public AgentLocationFragment() {
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.agent_location);
    }

    /**
     * The location is stored as a parcelable argument so it is still there when the system
     * recreates the fragment; onCreate reads it back.
     */
    public static AgentLocationFragment create(LocationInfo location) {
        AgentLocationFragment fragment = new AgentLocationFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_SAVED_LOCATION, location);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through create(); location
        // must also be non-null, since onActivityCreated calls getAddress() on it.
        this.location = getArguments().getParcelable(KEY_SAVED_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_location, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the dialog up by tag in the same fragment manager; the result is null when no
        // fragment is registered under that tag.
        this.parkingDialogFragment = (ParkingDialogFragment) getFragmentManager().findFragmentByTag("PARKING_DIALOG_FRAGMENT");
        activity = (MainActivity) getActivity();

        try {
            // Initializes the Maps SDK before the MapView is used; a failure here is only logged.
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are looked up on the activity rather than on this fragment's own view, so these
        // ids must be reachable from the activity's hierarchy.
        mapView = activity.findViewById(R.id.map);
        if (ValidationUtil.nonNull(mapView)) {
            // MapView lifecycle calls have to be forwarded by hand. onCreate(null) starts it with
            // no restored state, and getMapAsync later calls onMapReady on this fragment.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        } else {
            UIUtil.toast(activity, getActivity().getString(R.string.err_google_map), UIUtil.ToastType.WARNING);
        }

        btn_select_location = activity.findViewById(R.id.btn_select_location);
        relativeLayout = activity.findViewById(R.id.map_layout);

        // A live listener is created only when GPS is enabled in preferences and the saved
        // location has no address. Each update recentres the map and reloads agents, unless
        // onDestroy has already run.
        if (PreferenceUtil.getEnableGps(activity) && location.getAddress() == null) {
            locationListener = new LocationInfoListener(getActivity()) {
                @Override
                public void onLocationInfoChanged(LocationInfo location) {
                    if (viewDestroyed) {
                        return;
                    }

                    setGPSOnMap(location.getLatitude(), location.getLongitude());
                    Log.w("GPS", location.getLatitude() + "," + location.getLongitude());
                }

                @Override
                public void anyProviderEnabled(boolean enabled) {
                }
            };
        }

        swipeRefreshLayout = activity.findViewById(R.id.swipe_refresher);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Both coordinates must be non-zero to reload; with the initial 0,0 the
                        // spinner is just stopped.
                        if (lastLatitude.doubleValue() != 0d && lastLongitude.doubleValue() != 0d) {
                            loadAgentNearestLocation(lastLatitude, lastLongitude);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        recyclerView = activity.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VarColumnGridLayoutManager(activity, 360, 1) {
        });

        adapter = new AgentLocationAdapter();

        // "nav" passes the agent address and a "lat,lng" string to the activity's map launcher.
        // "view_map" clears every marker, adds one titled with name and address on two lines, and
        // moves the camera there without changing the zoom. Other actions are ignored.
        adapter.setViewHolderActionListener(new GenericViewAdapter.ViewHolderActionListener<AgentLocation>() {
            @Override
            public void onHolderAction(String action, int position, final AgentLocation agentLocation) {

                switch (action) {

                    case "nav":
                        String address = agentLocation.getLatitude() + "," + agentLocation.getLongitude();
                        activity.launchMap(agentLocation.getAgentaddr(), address);
                        break;

                    case "view_map":
                        // Double.parseDouble throws NumberFormatException for a non-numeric
                        // coordinate string and NullPointerException for a null one.
                        LatLng latLng = new LatLng(Double.parseDouble(agentLocation.getLatitude()), Double.parseDouble(agentLocation.getLongitude()));
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latLng).title(agentLocation.getAgentname() + "\r\n" + agentLocation.getAgentaddr()));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                      break;
                    default:
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Binds the still-empty list; loadAgentNearestLocation fills it once a position is known.
        adapter.notifyDataSetChanged(agentLocationList);

    }

    /**
     * Generic list adapter for AgentLocation rows; its only specialisation is the row layout it
     * returns.
     */
    public class AgentLocationAdapter extends GenericViewAdapter<AgentLocation, AgentLocationViewHolder> {

        AgentLocationAdapter() {
            super(AgentLocation.class);
        }

        @Override
        public int getLayoutId() {
            return R.layout.list_item_agent;
        }

    }


    /**
     * Shows the spinner and requests the nearest agents for the given coordinates. When the reply
     * arrives the spinner stops. A null response leaves the current list as it is and shows an
     * error toast only if an exception came with it. Any other response replaces the whole list.
     */
    private void loadAgentNearestLocation(Double latitude, Double longitude) {

        if (!swipeRefreshLayout.isRefreshing()) {
            // post defers the change to the view's message queue instead of applying it inside the
            // current call.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        CommHelper.agentModule.getNearestAgent(new ModuleResponseHandler<AgentLocationBeanList>() {
            @Override
            public void handle(AgentLocationBeanList response, Exception e) {
                swipeRefreshLayout.setRefreshing(false);

                if (response == null) {
                    if (e != null) {
                        UIUtil.toast(activity,
                                getActivity().getString(R.string.err_unable_load_agent_list),
                                UIUtil.ToastType.ERROR);
                    }
                    return;
                }

                List<AgentLocation> agentList = response.getList();

                agentLocationList.clear();
                // The list from the response is copied in as is; ArrayList.addAll throws
                // NullPointerException if it is null.
                agentLocationList.addAll(agentList);
                adapter.notifyDataSetChanged();

            }
        }, latitude, longitude);
    }

    /**
     * Moves the camera to the point at once, then animates to zoom level 15. It records the point
     * for swipe-to-refresh and starts a new search, so every accepted fix costs one request.
     */
    private void setGPSOnMap(Double latitude, Double longitude) {
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);

        lastLatitude = latitude;
        lastLongitude = longitude;
        loadAgentNearestLocation(lastLatitude, lastLongitude);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView writes its state into a copy of outState, which is then stored under its own
        // key.
        Bundle mapViewSaveState = new Bundle(outState);
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapViewSaveState", mapViewSaveState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        final UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(true);

        //For Android 6.0 and above to get gps permission,  Runtime Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // GPS starts at once if either fine or coarse permission is already held. Only when
            // both are missing is the request made, and onRequestPermissionsResult then continues
            // with startGPS if it is granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                // The request code must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ActivityRequestCode.ACCESS_FINE_LOCATION);
            } else {
                startGPS();
            }
        } else {
            startGPS();
        }

    }

    /**
     * Enables the my-location layer and centres on the last known fix, if one exists. It then sets
     * listeners so that a tap on the my-location button makes the next location change start a new
     * search.
     */
    private void startGPS() {
        // Only once a location permission is granted; without one the call throws
        // SecurityException.
        googleMap.setMyLocationEnabled(true);
        // When this is null, nothing is searched until the my-location button is used or the
        // preference listener reports a fix.
        Location location = LocationUtil.getLastKnownLocation(getActivity());
        if (ValidationUtil.nonNull(location)) {
            setGPSOnMap(location.getLatitude(), location.getLongitude());
        }

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                searchAgent = true;
                // Returning false keeps the map's default handling of the button, which moves the
                // camera to the user.
                return false;
            }
        });

        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location myLocation) {
                if (searchAgent) {
                    searchAgent = false;
                    setGPSOnMap(myLocation.getLatitude(), myLocation.getLongitude());
                }
            }
        });


    }

    /**
     * Copies the saved location into a new LocationInfo, then overwrites latitude, longitude and
     * zoom with the map coordinates under the centre of the map layout. A 1080×1920 layout, for
     * example, is sampled at screen point (540, 960). Needs the map to be ready and laid out.
     */
    public LocationInfo getCurrentLocation() {
        LocationInfo centerLocation = new LocationInfo();

        location.setToLocation(centerLocation);

        Point point = new Point(relativeLayout.getWidth() / 2, relativeLayout.getHeight() / 2);
        LatLng latLng = googleMap.getProjection().fromScreenLocation(point);

        centerLocation.setLatitude(latLng.latitude);
        centerLocation.setLongitude(latLng.longitude);
        centerLocation.setZoom(googleMap.getCameraPosition().zoom);

        return centerLocation;
    }

    /**
     * Writes the current map centre back into the saved location, so later reads start from there.
     */
    public void updateMapCenterToLocation() {
        getCurrentLocation().setToLocation(location);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lifecycle calls are forwarded to the MapView inside try blocks, so a failure, including
        // a null mapView when the view was not found, is only logged.
        try {
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener exists only under the preference and address condition checked in
        // onActivityCreated.
        if (locationListener != null) {
            locationListener.stopListening();
        }

        // Set after listening has stopped, so an update already in flight is dropped by the
        // viewDestroyed check.
        this.viewDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    //For Android 6.0 and above to get gps permission,  Runtime Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The code must match the one used in onMapReady. Only the first result decides, and it
        // belongs to fine location because that permission is listed first. Other codes go to the
        // base class.
        switch (requestCode) {
            case ActivityRequestCode.ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGPS();
                } else {
                    UIUtil.toast(activity,
                            getActivity().getString(R.string.permission_denied),
                            UIUtil.ToastType.ERROR);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
