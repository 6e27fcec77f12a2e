/*
 * Shows one customer account row: the balance in ringgit, the last parking time, and the later of
 * the last reload and last transaction times. Either time line is hidden when it has no date.
 * Before display it looks up the account's council in the local database and copies the council
 * name onto the bean. A tap anywhere on the row layout is passed to the adapter as the "park"
 * action.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.ecoupon.parking.util.FormatUtil;
import my.com.pririvo.util.ValidationUtil;

public class AccountViewHolder extends GenericViewHolder<CustomerAccountBean> {

    /**
     * Used by bindItem for the database lookup.
     */
    public Context context;

    private final TextView txt_balance;
    private final TextView txt_last_park;
    private final TextView txt_last_reload;
    private final ImageView council_logo;
    private final RelativeLayout rel_layout;

    public AccountViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        txt_balance = itemView.findViewById(R.id.txt_balance);
        txt_last_park = itemView.findViewById(R.id.txt_last_park);
        txt_last_reload = itemView.findViewById(R.id.txt_last_reload);
        council_logo = itemView.findViewById(R.id.council_logo);
        rel_layout = itemView.findViewById(R.id.rel_layout);
    }

    public void bindItem(final CustomerAccountBean account) {
        // When the council is found, its name is written onto the bean itself, so anything else
        // holding this bean sees it. When it is not found, the bean keeps whatever name it had.
        Council council = DBHelper.getCouncil(context, account.getCouncilid());
        if (ValidationUtil.nonNull(council)) {
            account.setCouncilname(council.getCouncilname());
        }

        txt_balance.setText("RM " + FormatUtil.format2Decimal(account.getBalamt()));

        rel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("park", account);
            }
        });

        String lastParked = "";
        String lastReloaded = "";

        Date lastparkdate = account.getLastparkingdate();
        Date lastreloaddate = account.getLastreloaddate();
        Date lasttransdate = account.getLasttransdate();
        // Picks the later of the reload and transaction dates, or whichever one exists if only one
        // does. For a reload at 10:00 and a transaction at 12:00 it is 12:00. On equal times
        // after() is false, so the reload date wins. It stays null when both are null.
        Date lasttrans = null;
        if (lastreloaddate != null && lasttransdate != null) {
            if (lasttransdate.after(lastreloaddate)) {
                lasttrans = lasttransdate;
            } else {
                lasttrans = lastreloaddate;
            }
        } else if (lastreloaddate != null) {
            lasttrans = lastreloaddate;
        } else if (lasttransdate != null) {
            lasttrans = lasttransdate;
        }

        if (lastparkdate == null) {
            txt_last_park.setVisibility(View.GONE);
        } else {
            txt_last_park.setVisibility(View.VISIBLE);
            lastParked = DateUtil.formatDateTime(lastparkdate);
        }

        if (lasttrans == null) {
            txt_last_reload.setVisibility(View.GONE);
        } else {
            txt_last_reload.setVisibility(View.VISIBLE);
            lastReloaded = DateUtil.formatDateTime(lasttrans);
        }

        // Text is set on both views even when they are hidden, so a recycled row never keeps the
        // previous account's dates.
        txt_last_park.setText(lastParked);
        txt_last_reload.setText(lastReloaded);
    }
}
