/*
 * ListView adapter that shows each Area's description in a one-TextView row. Each inflated row
 * keeps a ViewHolder in its tag, so recycled rows skip the findViewById lookup.
 */
package my.com.pririvo.ecoupon.parking.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.Area;

public class ListViewAdapter extends BaseAdapter {

    // Declare Variables
    Context mContext;
    LayoutInflater inflater;
    private ArrayList<Area> arraylist;

    public ListViewAdapter(Context context, ArrayList<Area> p_arrayList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Kept by reference; getCount reads its size on each call.
        this.arraylist = p_arrayList;
    }

    public class ViewHolder {
        TextView name;
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Area getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // With a null root, the layout params of the row's root element are not applied.
            view = inflater.inflate(R.layout.listviewarea_item, null);
            // Locate the TextView in listviewarea_item.xml
            holder.name = view.findViewById(R.id.name);

            // Recycled rows read this tag back in the else branch.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.name.setText(arraylist.get(position).getDescr());

        return view;
    }
}
