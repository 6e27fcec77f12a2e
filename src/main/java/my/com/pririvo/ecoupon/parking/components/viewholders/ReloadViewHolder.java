/*
 * Shows one reload record with its time and amount. The document type picks the background, a
 * coloured status, whether a last-check time appears, and which id is shown beside the channel.
 * Types "R" and "G" are successful, and "N" and "P" are labelled new and pending. Any other type
 * gets an empty status and empty id text. No click listeners are registered.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.util.ValidationUtil;

public class ReloadViewHolder extends GenericViewHolder<ReloadBean> {
    private Context context;

    private final TextView txt_reload_time;
    private final TextView txt_coupon_number;
    private final TextView txt_duration;
    private final ImageView council_logo;
    private final RelativeLayout rel_layout;
    private final TextView txt_status;
    private final TextView txt_last_sync;

    public ReloadViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        txt_reload_time = itemView.findViewById(R.id.txt_reload_time);
        txt_coupon_number = itemView.findViewById(R.id.txt_coupon_number);
        txt_duration = itemView.findViewById(R.id.txt_duration);
        council_logo = itemView.findViewById(R.id.council_logo);
        rel_layout = itemView.findViewById(R.id.rel_layout);
        txt_status = itemView.findViewById(R.id.txt_status);
        txt_last_sync = itemView.findViewById(R.id.txt_last_sync);
    }

    public void bindItem(final ReloadBean reloadBean) {
        txt_reload_time.setText(DateUtil.formatDateTime(reloadBean.getDocdate()));
        txt_duration.setText("RM " + FormatUtil.format2Decimal(reloadBean.getDocamt()));
        String doctype = reloadBean.getDoctype();

        // "G" and "R" count as successful; any other value, null included, gets the advance
        // background, no status (until "N" or "P" below sets one) and a last check time.
        if ("G".equalsIgnoreCase(doctype) || "R".equalsIgnoreCase(doctype)) { // successful
            rel_layout.setBackgroundResource(0);
            txt_status.setText(context.getString(R.string.success));
            txt_status.setTextColor(Color.parseColor("#0178ff"));
            txt_last_sync.setVisibility(View.GONE);
        } else { // not yet successful, show last check time
            rel_layout.setBackgroundResource(R.drawable.bg_parking_advance);
            // Cleared so that a recycled row drops its old status; the "N" and "P" branches below
            // fill it in again.
            txt_status.setText("");
            txt_last_sync.setText(DateUtil.formatDateTime(reloadBean.getLastcheck()));
            txt_last_sync.setVisibility(View.VISIBLE);
        }

        String channel = null;
        // A null or empty channel is shown as "unknown". For type "r" with reload id 123 and no
        // channel, the text is "123 (unknown)".
        if (ValidationUtil.isNullOrEmpty(reloadBean.getChannel())) {
            channel = "unknown";
        } else {
            channel = reloadBean.getChannel();
        }

        // Reset to the card icon on every bind, since only the "N" branch swaps in the cart icon
        // and a recycled row would otherwise keep it.
        txt_coupon_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_membership_black_18dp, 0, 0, 0);
        String couponText = "";

        // Comparisons ignore case, so "n" and "p" are treated like "N" and "P". Types "G" and "P"
        // both show the transaction id, while "N" shows the order id.
        if ("R".equalsIgnoreCase(doctype)) {
            couponText = reloadBean.getReloadid() + " (" + channel + ")";
        } else if ("G".equalsIgnoreCase(doctype)) {
            couponText = reloadBean.getTransid() + " (" + channel + ")";
        } else if ("N".equalsIgnoreCase(doctype)) { //new
            txt_status.setText(context.getString(R.string.new_));
            txt_status.setTextColor(Color.parseColor("#CC0000"));
            txt_coupon_number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_cart_black_18dp, 0, 0, 0);
            couponText = reloadBean.getOrderid() + " (" + channel + ")";
        } else if ("P".equalsIgnoreCase(doctype)) { //pending
            txt_status.setText(context.getString(R.string.pending));
            txt_status.setTextColor(Color.parseColor("#CC0000"));
            couponText = reloadBean.getTransid() + " (" + channel + ")";
        }
        // Any other type leaves the text empty, which clears what a recycled row showed.
        txt_coupon_number.setText(couponText);
    }

}
