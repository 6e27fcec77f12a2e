package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import my.com.pririvo.ecoupon.parking.listeners.LocationInfo;

/**
 * The location picker ParkingDialogFragment adds over the screen; it holds the location it was
 * created with in its arguments.
 */
public class LocationPickerFragment extends Fragment {

    private static final String KEY_SAVED_LOCATION = "KEY_SAVED_LOCATION";

    public static LocationPickerFragment create(LocationInfo location) {
        LocationPickerFragment fragment = new LocationPickerFragment();

        Bundle args = new Bundle();
        // The location is parceled into the arguments, so it survives the fragment being
        // recreated. It is read back under KEY_SAVED_LOCATION.
        args.putParcelable(KEY_SAVED_LOCATION, location);
        fragment.setArguments(args);

        return fragment;
    }
}
