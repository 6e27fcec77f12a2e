package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import my.com.pririvo.ecoupon.parking.R;

/**
 * Shown in place of the current screen after a crash has been reported; its layout tells the user
 * so, and the FAB is hidden.
 */
public class ExceptionFragment extends BaseFragment {

    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        Fragment fragment = new ExceptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Integer getFabIcon() {
        // -1, not null: MainActivity keeps the FAB hidden for this screen, even when a form over
        // it closes.
        return -1;
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.error);
    }
}
