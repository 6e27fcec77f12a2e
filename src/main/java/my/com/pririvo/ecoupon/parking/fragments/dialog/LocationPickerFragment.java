package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.listeners.LocationInfo;

/**
 * A map over the parking dialog on which the user moves the parking position under the centre of
 * the map; the select button hands that centre to the dialog and closes the picker.
 */
public class LocationPickerFragment extends Fragment implements OnMapReadyCallback {

    public static final String FRAGMENT_NAME = "LocationPickerFragment";

    private static final String KEY_SAVED_LOCATION = "KEY_SAVED_LOCATION";

    private LocationInfo location;
    private MapView mapView;
    private GoogleMap googleMap;

    public static LocationPickerFragment create(LocationInfo location) {
        LocationPickerFragment fragment = new LocationPickerFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_SAVED_LOCATION, location);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = getArguments().getParcelable(KEY_SAVED_LOCATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        view.findViewById(R.id.btn_select_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Starts at the position the dialog has, at street level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Nothing is picked before the map is ready.
     */
    private void selectLocation() {
        if (googleMap == null) {
            return;
        }
        Point centre = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        LatLng latLng = googleMap.getProjection().fromScreenLocation(centre);

        LocationInfo picked = new LocationInfo();
        picked.setLatitude(latLng.latitude);
        picked.setLongitude(latLng.longitude);
        picked.setZoom(googleMap.getCameraPosition().zoom);

        ParkingDialogFragment parkingDialogFragment = (ParkingDialogFragment) getFragmentManager()
                .findFragmentByTag(ParkingDialogFragment.FRAGMENT_NAME);
        if (parkingDialogFragment != null) {
            parkingDialogFragment.setLocation(picked);
        }
        // The parking dialog adds the picker under its name on the back stack.
        getFragmentManager().popBackStack(FRAGMENT_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
