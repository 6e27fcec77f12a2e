/*
 * Base screen that works out one-panel or two-panel widths, centres content with padding, and
 * shows connectivity in the action bar subtitle. onCreate fixes the orientation and calls
 * updateUIParams, which fills the width fields that getEmptyContentPaneWidth and the
 * applyContentPadding overloads read, so padding is only right after onCreate has run.
 * monitorNetworkState registers one connectivity receiver, and onDestroy removes it. The progress
 * dialog fields are public so callers can create the dialog, change its text and dismiss it.
 */
package my.com.pririvo.ecoupon.parking.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.util.DeviceUtil;
import my.com.pririvo.ecoupon.parking.util.DimenUtil;

public class GenericActivity extends AppCompatActivity {

    /**
     * Screen width minus the slider in two-panel mode, or the whole screen width in one-panel
     * mode.
     */
    private int contentPaneWidth;

    /**
     * Content pane width, capped at the max_card_width dimension.
     */
    private int cardWidth;

    private int sliderPaneWidth;

    /**
     * True when the screen is narrower than min_width_for_two_panel.
     */
    private boolean panelSlidable;

    /**
     * Callers create and show this dialog; changeProgressMsg and the first dismissProgressDialog
     * act on it.
     */
    public ProgressDialog _progressDialog = null;

    public String _progressMsg = "";


    /**
     * Copies _progressMsg into the dialog, so set the message field first and run this on the UI
     * thread with _progressDialog already assigned.
     */
    public Runnable changeProgressMsg = new Runnable() {
        public void run() {
            _progressDialog.setMessage(_progressMsg);
        }
    };

    protected boolean isPanelSlidable() {
        return panelSlidable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The widths below are measured only once, here, from the current screen width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        updateUIParams();
    }

    /**
     * Reuses the current intent so its extras reach the new instance; finish runs first, then the
     * same screen starts again.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        this.finish();
        startActivity(intent);
    }

    /***
     * drawer layout does not work padding in xml, so need to manually set
     * padding for content view, the suitable view is the linearlayout which
     * wraps all layout view element, for single row layout, padding can be set
     * in xml.
     *
     * @param view
     */
    public void applyContentPadding(View view) {
        applyContentPadding(view, 0);
    }

    public void applyContentPadding(View view, int padding) {
        applyContentPadding(view, padding, padding);
    }

    public void applyContentPadding(View view, int verticalPadding, int horizontalPadding) {
        applyContentPadding(view, verticalPadding, horizontalPadding, verticalPadding);
    }

    public void applyContentPadding(View view, int topPadding, int horizontalPadding, int bottomPadding) {
        applyContentPadding(view, topPadding, horizontalPadding, horizontalPadding, bottomPadding);
    }

    /**
     * Adds half of the unused content width to each side, which centres the card. Example: a 700
     * px content pane with a 600 px card adds 50 px left and right; a gap of 101 loses one pixel
     * to integer division. A null view restarts the activity instead of setting padding.
     */
    public void applyContentPadding(View view, int topPadding, int leftPadding, int rightPadding,
                                    int bottomPadding) {
        int emptyContentPaneWidth = getEmptyContentPaneWidth();
        int addPadding = emptyContentPaneWidth / 2;
        if (view != null) {
            view.setPadding(leftPadding + addPadding, topPadding, rightPadding + addPadding,
                    bottomPadding);
        } else
            // view may be null, restart to rebuild the layout
            restartActivity();
    }

    public int getEmptyContentPaneWidth() {
        return getContentPaneWidth() - getCardWidth();
    }

    /**
     * Picks one-panel or two-panel mode from the screen width. Example with
     * min_width_for_two_panel 800, max_slider_width 300 and max_card_width 600: a 1000 px screen
     * is two-panel, with slider 300, content 700 and card 600; a 400 px screen is one-panel, with
     * slider min(360, 300) = 300, content 400 and card 400.
     */
    private final void updateUIParams() {
        int maxSliderWidth;

        final int screenWidth = DimenUtil.getScreenSizePX(this).x;

        // maximum slider width
        maxSliderWidth = (int) getResources().getDimension(
                R.dimen.max_slider_width);

        Resources r = getResources();
        int minTwoPanelWidth = (int) r.getDimension(R.dimen.min_width_for_two_panel);

        if (screenWidth >= minTwoPanelWidth) {
            panelSlidable = false;
            sliderPaneWidth = maxSliderWidth;
            contentPaneWidth = screenWidth - sliderPaneWidth;

        } else {
            // one panel mode: slider takes 90% of the screen, capped at the maximum width
            panelSlidable = true;
            sliderPaneWidth = (int) (0.90f * screenWidth);
            sliderPaneWidth = sliderPaneWidth > maxSliderWidth ? maxSliderWidth
                    : sliderPaneWidth;
            contentPaneWidth = screenWidth;
        }


        int maxCardWidth = (int) getResources().getDimension(
                R.dimen.max_card_width);
        cardWidth = contentPaneWidth;
        if (cardWidth > maxCardWidth)
            cardWidth = maxCardWidth;
    }

    /**
     * Dismisses the shared dialog without checking isShowing; any error is logged, not thrown.
     */
    public void dismissProgressDialog() {
        try {
            if (_progressDialog != null)
                _progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing; errors are logged, not thrown.
     */
    public void dismissProgressDialog(ProgressDialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver networkChangeReceiver;

    /**
     * The receiver is registered once and unregistered in onDestroy.
     */
    public void monitorNetworkState() {
        // Returns early so repeated calls never register a second receiver.
        if (networkChangeReceiver != null)
            return;
        try {
            networkChangeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Clears the subtitle only when both checks pass; otherwise shows Waiting
                    // Connection.
                    if (DeviceUtil.isNetworkAvailable(context))
                        if (DeviceUtil.isInternetAvailable(context))
                            setActionBarSubtitle("");
                        else
                            setActionBarSubtitle("Waiting Connection");
                    else
                        setActionBarSubtitle("Waiting Connection");
                }
            };
            registerReceiver(networkChangeReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super runs and clears the field, so a later monitorNetworkState call
        // registers again.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        super.onDestroy();
    }

    private void setActionBarSubtitle(String subtitle) {
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch absorbs
            // the exception that follows.
            getSupportActionBar().setSubtitle(subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getContentPaneWidth() {
        return contentPaneWidth;
    }

    public int getSliderPaneWidth() {
        return sliderPaneWidth;
    }
}
