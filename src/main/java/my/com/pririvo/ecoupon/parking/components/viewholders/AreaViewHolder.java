/*
 * Row holder for area items that finds its list view and search field once, in the constructor.
 * Binding an area leaves both views as they are.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.AreaBean;

public class AreaViewHolder extends GenericViewHolder<AreaBean> {

    private Context context;

    private final ListView list;
    private final EditText etsearch;

    public AreaViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        list = itemView.findViewById(R.id.listView);
        etsearch = itemView.findViewById(R.id.editText);
    }

    public void bindItem(final AreaBean e) {
    }
}
