/*
 * Shows a compound in a row whose number label is a check box, along with its date and time and
 * its amount. Binding only sets text and registers no listeners, so checking the box is not
 * reported through the adapter.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.CompoundBean;

public class CompoundViewHolder extends GenericViewHolder<CompoundBean> {
    private CheckBox chk_compound_number;
    private TextView txt_compound_time;
    private TextView txt_compound_amount;

    public void bindItem(CompoundBean e) {
        chk_compound_number.setText(e.getCompoundNumber());
        // Date and time are joined with no separator, exactly as the bean returns them.
        txt_compound_time.setText(e.getCompDate() + e.getCompTime());
        txt_compound_amount.setText(e.getAmnkmp());
    }

    public CompoundViewHolder(View itemView) {
        super(itemView);
        chk_compound_number = itemView.findViewById(R.id.chk_compound_number);
        txt_compound_time = itemView.findViewById(R.id.txt_compound_time);
        txt_compound_amount = itemView.findViewById(R.id.txt_compound_amount);
    }
}
