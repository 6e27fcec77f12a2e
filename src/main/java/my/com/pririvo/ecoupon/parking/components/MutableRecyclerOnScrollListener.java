/*
 * Calls onLoadMore once when a downward scroll leaves fewer than five items below the visible
 * ones. After that it stays disabled and ignores scrolling until enable is called again.
 */
package my.com.pririvo.ecoupon.parking.components;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;

public abstract class MutableRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = MutableRecyclerOnScrollListener.class.getSimpleName();

    private boolean isEnabled;

    private int visibleThreshold = 5;

    private LinearLayoutManager linearLayoutManager;

    public MutableRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    public MutableRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        // Only this constructor enables the listener; the LinearLayoutManager one leaves it
        // disabled until enable is called.
        this((LinearLayoutManager)layoutManager);
        enable();
    }

    public void disable(){
        isEnabled = false;
    }

    public void enable(){
        isEnabled = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        //Only logic for down scroll, dy > 0
        if (dy < 0) {
            return;
        }

        // The recycler view must be a RecyclerViewOnEmptySupport, or this cast throws.
        RecyclerViewOnEmptySupport rvList = (RecyclerViewOnEmptySupport)recyclerView;

        if (isEnabled && rvList.itemsBelowLessThen(visibleThreshold)) {
            // Cleared before the callback so that scroll events during the load cannot fire it
            // again.
            isEnabled = false;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
