/*
 * Base RecyclerView adapter over a list of T. Subclasses supply only the row layout.
 * onCreateViewHolder inflates that layout, and HolderFactory picks the holder class from the item
 * class given to the constructor. Rows bind the item at their position. notifyDataSetChanged(List)
 * swaps in new data. Holders report clicks back through holderAction to an optional listener.
 */
package my.com.pririvo.ecoupon.parking.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.components.viewholders.AccountViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.AgentLocationViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.CompoundViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.GenericViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.ParkingHistoryViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.ParkingViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.ReloadViewHolder;
import my.com.pririvo.ecoupon.parking.components.viewholders.VehicleViewHolder;
import my.com.pririvo.ecoupon.parking.model.beans.AgentLocation;
import my.com.pririvo.ecoupon.parking.model.beans.CompoundBean;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingHistoryBean;
import my.com.pririvo.ecoupon.parking.model.beans.Reload;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;

public abstract class GenericViewAdapter<T, H extends GenericViewHolder<T>> extends RecyclerView.Adapter<H> {
    /**
     * Inner (non-static) class, so each adapter owns its own factory instance.
     */
    public HolderFactory holderFactory = new HolderFactory();
    private ViewHolderActionListener viewHolderActionListener;

    private List<T> list = new ArrayList<T>();
    /**
     * Must be exactly one of the classes HolderFactory compares with ==. A subclass or any other
     * class gets a null holder, and setAdapter then throws.
     */
    private Class<T> itemClass;

    public GenericViewAdapter(Class<T> clazz) {
        itemClass = clazz;
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(), parent, false);

        H holder = holderFactory.newHolder(parent.getContext(), itemClass, v);
        // Gives the holder a back-reference so it can call holderAction.
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        holder.bindItem(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 데이터 갱신
     *
     * @param list 자체 데이터셋 클래스
     */
    public void notifyDataSetChanged(List<T> list) {
        // A null list becomes an empty one, so getItemCount returns 0. The given list is stored by
        // reference, not copied.
        this.list = (list == null) ? new ArrayList<>() : list;
        // A full refresh: every row is rebound from the new list.
        super.notifyDataSetChanged();
    }

    public void setViewHolderActionListener(ViewHolderActionListener viewHolderActionListener) {
        this.viewHolderActionListener = viewHolderActionListener;
    }

    /**
     * With no listener set, the action is dropped silently.
     */
    public void holderAction(String action, int position, T t) {
        if (viewHolderActionListener != null) {
            viewHolderActionListener.onHolderAction(action, position, t);
        }
    }

    /**
     * Item 뷰 Layout xml ID
     */
    public abstract int getLayoutId();

    public class HolderFactory {
        /**
         * These T and H are the method's own type parameters, not the adapter's, so each return is
         * an unchecked cast to whatever H the caller expects.
         */
        public <T, H extends GenericViewHolder<T>> H newHolder(Context context, Class<T> clazz, View v) {
            if (clazz == Vehicle.class)
                return (H) new VehicleViewHolder(v);
            if (clazz == ParkingBean.class)
                return (H) new ParkingViewHolder(context, v);
            if (clazz == CustomerAccountBean.class)
                return (H) new AccountViewHolder(context, v);
            // Reload and ReloadBean share ReloadViewHolder.
            if (clazz == Reload.class)
                return (H) new ReloadViewHolder(context, v);
            if (clazz == ReloadBean.class)
                return (H) new ReloadViewHolder(context, v);
            if (clazz == AgentLocation.class)
                return (H) new AgentLocationViewHolder(context, v);
            if (clazz == ParkingHistoryBean.class)
                return (H) new ParkingHistoryViewHolder(context, v);
            if (clazz == CompoundBean.class)
                return (H) new CompoundViewHolder(v);

            // Unlisted item classes fall through to null.
            return null;
        }
    }

    /**
     * RecyclerView ViewHolder Onclick Listener. 각 Adapter에서 상속해서 사용.
     */
    public interface ViewHolderActionListener<T> {
        /**
         * ViewHolder OnClick Listener
         *
         * @param action View Id나 Tag를 기반으로 사용 할 Click 동작 ID.
         */
        public void onHolderAction(String action, int itemPosition, T item);
    }
}
