/*
 * Drives page-by-page loading while a list scrolls down. While loading is set, each downward
 * scroll waits for the layout manager's item count to grow past the last recorded total. After
 * that, once the view reports fewer than five items below, it increments the page, calls
 * onLoadMore and waits again. resetCount restarts at page 1 with a total of 0.
 */
package my.com.pririvo.ecoupon.parking.components;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal;
    private boolean loading;
    private int visibleThreshold = 5;
    private int current_page;

    private LinearLayoutManager linearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    public void resetCount(){
        current_page = 1;
        previousTotal = 0;
        loading = true;
    }

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this((LinearLayoutManager)layoutManager);
        // Only this constructor calls resetCount; the LinearLayoutManager one leaves page 0 and
        // loading false.
        resetCount();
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
        int totalItemCount = linearLayoutManager.getItemCount();

        if (loading) {
            // After resetCount, a first page of 20 items gives 20 > 0, so loading clears and 20 is
            // recorded; the next onLoadMore asks for page 2, and nothing more fires until the
            // count exceeds 20.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        } else if (rvList.itemsBelowLessThen(visibleThreshold)) {
            // End has been reached, load the next page
            current_page++;
            onLoadMore(current_page);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
