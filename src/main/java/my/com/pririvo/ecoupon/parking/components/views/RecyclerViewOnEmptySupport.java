/*
 * Extends RecyclerView so it can show a separate empty-state view while the adapter has no items.
 * An observer is registered on the current adapter and kept registered only there. Inserts,
 * removals and full changes re-check the count, and the empty view is switched between GONE and
 * VISIBLE. Helper queries report how far the list is scrolled and require a LinearLayoutManager.
 */
package my.com.pririvo.ecoupon.parking.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewOnEmptySupport extends RecyclerView {
    private View emptyView;

    /**
     * Only changes that can alter the item count are overridden; range changes and moves keep the
     * count.
     */
    final private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkIfEmpty();
        }
    };

    public RecyclerViewOnEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewOnEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewOnEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int visibleItemCount(){
        return getChildCount();
    }

    /**
     * Throws ClassCastException if no LinearLayoutManager is set.
     */
    public int getTotalItemCount() {
        return ((LinearLayoutManager)getLayoutManager()).getItemCount();
    }

    /**
     * The test is true when the items past the visible ones number at most value. With 100 items,
     * 10 child views, the first visible at position 85 and value 5, the test is 90 <= 90, so true.
     * Children that are only partly on screen still count.
     */
    public boolean itemsBelowLessThen(int value) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
        return (layoutManager.getItemCount() - visibleItemCount() <= layoutManager.findFirstVisibleItemPosition() + value);
    }

    /**
     * With an empty adapter, the last visible position is NO_POSITION (-1), which equals 0 - 1, so
     * this returns true.
     */
    public boolean lastItemVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
        int count = layoutManager.getItemCount();
        return (layoutManager.findLastVisibleItemPosition() == count - 1);
    }

    /**
     * The observer is moved off the old adapter first, so that adapter's later changes cannot
     * toggle the empty view. The check runs after super so it reads the new adapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        super.setAdapter(adapter);
        checkIfEmpty();
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExisting) {
        final Adapter oldAdapter = getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        super.swapAdapter(adapter, removeAndRecycleExisting);
        checkIfEmpty();
    }

    /**
     * A replaced empty view is hidden so it does not stay on screen untracked.
     */
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(GONE);
        }

        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Nothing happens until both an empty view and an adapter are set.
     */
    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            if (getAdapter().getItemCount() > 0)
                emptyView.setVisibility(GONE);
            else
                emptyView.setVisibility(VISIBLE);
        }
    }
}
