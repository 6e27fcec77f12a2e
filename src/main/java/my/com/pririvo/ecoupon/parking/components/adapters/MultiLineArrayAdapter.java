/*
 * ArrayAdapter that writes each item's text array into a row's TextViews, matching labels to ids
 * by index. A Filter builds a new list from the full list on each query and stores it in
 * displayList. getCount, getItem and the rows then read displayList, while the full list stays
 * untouched.
 */
package my.com.pririvo.ecoupon.parking.components.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.components.FilterableItem;
import my.com.pririvo.ecoupon.parking.components.MultiLineItem;
import my.com.pririvo.util.ValidationUtil;

public class MultiLineArrayAdapter<T extends MultiLineItem & FilterableItem> extends ArrayAdapter<T> implements Filterable {

    private int layoutId;
    /**
     * Index i of an item's labels goes to the TextView with id txtViewIdArray[i]. More labels than
     * ids throws an out-of-bounds error. Fewer labels leave the extra views holding their previous
     * text.
     */
    private int[] txtViewIdArray;

    private List<T> list;
    private List<T> displayList;

    /**
     * list and displayList start as the same list object.
     */
    public MultiLineArrayAdapter(Context context, int layoutId, List<T> items, int... subTxtViewIds){
        // The superclass also gets the items, but getCount and getItem are overridden to read
        // displayList instead.
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.list = items;
        this.displayList = items;
        this.txtViewIdArray = subTxtViewIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // The context must be an Activity, or this cast throws.
            Activity activity = (Activity)getContext();
            view = activity.getLayoutInflater().inflate(layoutId, parent, false);
        } else {
            view = convertView;
        }

        // Position indexes the filtered list, matching getCount.
        T item = displayList.get(position);
        String[] labels = item.getTextArray();

        int i=0;
        for(String label : labels) {
            TextView txtView = view.findViewById(this.txtViewIdArray[i]);
            txtView.setText(label);
            i++;
        }

        return view;
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public T getItem(int position) {
        // Reads the filtered list, as getCount and the rows do.
        return displayList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A fresh list each run, so the full list is never changed by filtering.
                List<T> filterList = new ArrayList<T>();

                for (T t : list) {
                    // An empty query keeps every item. Otherwise each item's include decides, so
                    // for items A, B, C where only B accepts "x", the result is [B].
                    if(!ValidationUtil.isNullOrEmpty(constraint.toString())) {
                        if (t.include(constraint))
                            filterList.add(t);
                    }else{
                        filterList.add(t);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                if (filterResults.values != null) {
                    // Only displayList is replaced, so the next query filters the full list again
                    // rather than the last result.
                    displayList = (List) filterResults.values;
                }else{
                    displayList = new ArrayList<T>();
                }
                // Zero matches invalidate the data set instead of just notifying a change.
                if (filterResults.count > 0){
                    notifyDataSetChanged();
                }else
                    notifyDataSetInvalidated();
            }
        };
    }
}
