/*
 * MultiLineArrayAdapter fixed to a two-line row layout, binding the first two labels into txt_1
 * and txt_2.
 */
package my.com.pririvo.ecoupon.parking.components.adapters;

import android.content.Context;

import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.components.FilterableItem;
import my.com.pririvo.ecoupon.parking.components.MultiLineItem;

public class TwoLineArrayAdapter<T extends MultiLineItem & FilterableItem> extends MultiLineArrayAdapter<T> {

    public TwoLineArrayAdapter(Context context, List<T> items){
        // Items must return at most two labels; a third has no TextView id and throws.
        super(context, R.layout.list_item_2_line, items, R.id.txt_1, R.id.txt_2);
    }
}
