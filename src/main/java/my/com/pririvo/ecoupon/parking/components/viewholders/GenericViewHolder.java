/*
 * Base row holder that ties each typed row to its adapter. Subclasses fill their views in bindItem
 * and report taps through doAction, which forwards the action name, the current adapter position
 * and the item to the adapter.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;

public abstract class GenericViewHolder<T> extends RecyclerView.ViewHolder {

    public GenericViewAdapter<T, ? extends GenericViewHolder<T>> adapter;

    public GenericViewHolder(View itemView) {
        super(itemView);
    }

    public void setAdapter(GenericViewAdapter<T, ? extends GenericViewHolder<T>> adapter) {
        this.adapter = adapter;
    }

    //use to bind object to the item view element
    public abstract void bindItem(final T object);

    /**
     * setAdapter must be called first, because adapter is dereferenced here. getAdapterPosition
     * gives NO_POSITION (-1) if the row is no longer bound.
     */
    public void doAction(String op, T object) {
        adapter.holderAction(op, getAdapterPosition(), object);
    }
}
