/*
 * Fills one row of current parking with the date, time range, vehicle and amount, and wires the
 * receipt, map, extend, photo and show-photos buttons to named adapter actions. Visibility follows
 * the same photo, coordinate and time rules as the history row, but the receipt button is also
 * shown until the session expires. The current time comes from the hosting main activity, which is
 * restarted when it has none.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.FileUtil;
import my.com.pririvo.ecoupon.parking.util.StringUtil;

public class ParkingViewHolder extends GenericViewHolder<ParkingBean> {

    private Context context;

    private final TextView txt_parking_time;
    private final TextView txt_vehicle;
    private final TextView txt_parking_time_left;
    private final TextView txt_parking_date;
    private final TextView txt_amt_2;
    private final View btn_show_map;
    private final View btn_extend_parking;
    private final View btn_receipt;
    private final View btn_take_photo;
    private final View btn_show_photos;
    private final ImageView council_logo;
    private final RelativeLayout rel_layout;
    private final View txt_expired;

    public ParkingViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        txt_parking_time = itemView.findViewById(R.id.txt_parking_time);
        txt_vehicle = itemView.findViewById(R.id.txt_vehicle);
        txt_parking_time_left = itemView.findViewById(R.id.txt_parking_time_left);
        txt_parking_date = itemView.findViewById(R.id.txt_parking_date);
        txt_amt_2 = itemView.findViewById(R.id.txt_amt_2);
        btn_show_map = itemView.findViewById(R.id.btn_show_map);
        btn_extend_parking = itemView.findViewById(R.id.btn_extend_parking);
        btn_receipt = itemView.findViewById(R.id.btn_receipt);
        btn_take_photo = itemView.findViewById(R.id.btn_take_photo);
        btn_show_photos = itemView.findViewById(R.id.btn_show_photos);
        council_logo = itemView.findViewById(R.id.council_logo);
        rel_layout = itemView.findViewById(R.id.rel_layout);
        txt_expired = itemView.findViewById(R.id.txt_expired);
    }

    public void bindItem(final ParkingBean parking) {
        txt_parking_date.setText(DateUtil.formatDate(parking.getStarttime()));
        txt_parking_time.setText(DateUtil.formatRangeTimeOnly(parking.getStarttime(), parking.getEndtime()));
        txt_vehicle.setText(parking.getVehicleid());
        // The amount is appended exactly as the bean returns it, with no decimal formatting and no
        // space after the currency.
        txt_amt_2.setText("RM" + parking.getAmount());

        // Each bind installs fresh listeners that capture this parking, so a recycled row reports
        // the bean it now shows.
        btn_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("receipt", parking);
            }
        });

        btn_show_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("map", parking);
            }
        });

        btn_extend_parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("extend", parking);
            }
        });

        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("photo", parking);
            }
        });

        // The photo count comes from the files saved under this parking id, so the button reflects
        // photos only as of this bind.
        if (FileUtil.parkingDirectoryFileCount(parking.getParkingid()) > 0) { //parking have photo
            btn_show_photos.setVisibility(View.VISIBLE);
        } else {
            btn_show_photos.setVisibility(View.GONE);
        }

        btn_show_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("show-photos", parking);
            }
        });

        // A latitude or longitude of exactly 0 is treated like a missing value, so such points get
        // no map button.
        if (parking.getLatitude() != null && parking.getLongitude() != null && parking.getLatitude() != 0 && parking.getLongitude() != 0) {
            btn_show_map.setVisibility(View.VISIBLE);
        } else {
            btn_show_map.setVisibility(View.GONE);
        }

        // The context passed to the constructor must be the main activity, or this cast throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) context;
        Date currentTime = mainActivity.getCurrentDate();

        // current date not available
        if (currentTime == null) {
            // Returning here leaves the receipt, extend, photo, expired, background and time-left
            // views as the row's previous binding set them.
            mainActivity.restartActivity();
            return;
        }

        // Both tests are strict. With end 11:00 and now exactly 11:00 the row is not expired, and
        // with start equal to now the session has not started.
        boolean expired = parking.getEndtime().before(currentTime);
        boolean inParkingTime = parking.getStarttime().before(currentTime);

        // Receipt, photo and extend go together: all are shown until the end time has passed, and
        // all are hidden after.
        if (expired) {  // parking expired
            btn_take_photo.setVisibility(View.GONE);
            btn_extend_parking.setVisibility(View.GONE);
            txt_expired.setVisibility(View.VISIBLE);
            btn_receipt.setVisibility(View.GONE);
        } else {  // parking not yet expired
            btn_take_photo.setVisibility(View.VISIBLE);
            btn_extend_parking.setVisibility(View.VISIBLE);
            txt_expired.setVisibility(View.GONE);
            btn_receipt.setVisibility(View.VISIBLE);
        }

        // Take start 09:00 and end 11:00. Now 08:00 gives the advance background, now 10:00
        // removes the background (resource 0), and now 12:00 gives the history background.
        if (expired) {
            rel_layout.setBackgroundResource(R.drawable.bg_parking_history);
        } else {
            if (!inParkingTime) {  // parking start time not yet arrived
                rel_layout.setBackgroundResource(R.drawable.bg_parking_advance);
            } else {
                rel_layout.setBackgroundResource(0);
            }
        }

        // show time left if current parking
        if (inParkingTime && !expired) {
            txt_parking_time_left.setVisibility(View.VISIBLE);
        } else {
            txt_parking_time_left.setVisibility(View.GONE);
        }

        // This relies on the visibility set just above, so time left is computed only for a
        // running session and is never negative. Now 10:00 with end 11:30 gives 5,400,000 ms,
        // which is passed to getHMS.
        if (txt_parking_time_left.getVisibility() == View.VISIBLE) {
            long ms = parking.getEndtime().getTime() - currentTime.getTime();
            txt_parking_time_left.setText(StringUtil.getHMS(ms));
        }
    }
}
