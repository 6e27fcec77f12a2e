package my.com.pririvo.ecoupon.parking.components;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import my.com.pririvo.ecoupon.parking.util.DimenUtil;

/**
 * A grid whose column count follows the view width, unless fixedTo is given.
 */
public class VarColumnGridLayoutManager extends GridLayoutManager {
    private int minItemWidthPx;
    private Integer fixedTo;

    /**
     * @param fixedTo If not null, just use the fixed column count.
     */
    public VarColumnGridLayoutManager(Context context, int minItemWidthDp, Integer fixedTo) {
        super(context, 1);
        this.fixedTo = fixedTo;
        this.minItemWidthPx = DimenUtil.pxFromDp(context, minItemWidthDp);
    }

    /**
     * This is where we make sure we correctly set the number of columns
     * according to the current width of the recycler view
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Sets and returns the column count. Example: 1080 px wide with 300 px minimum gives ceil(3.6)
     * = 4 columns. Before layout the width is 0, so 1 column is kept.
     */
    public int updateSpanCount(){
        int columns = 1;
        if(fixedTo != null) {
            columns = fixedTo;
        }else {
            int calcuatedCol = (int) Math.ceil((getWidth() * 1.0f) / minItemWidthPx);
            if (calcuatedCol >= 1)
                columns = calcuatedCol;
        }
        setSpanCount(columns);
        return columns;
    }
}
