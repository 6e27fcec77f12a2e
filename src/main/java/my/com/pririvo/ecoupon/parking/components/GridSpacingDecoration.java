/*
 * Gives every grid cell a small dp inset on each side and a larger one where the cell lies on the
 * grid's top, left, right or bottom edge. getItemOffsets converts the three dp sizes to pixels,
 * reads the span count from the layout manager and uses the item's position to pick which edges
 * apply. The edge tests are protected so subclasses can redefine them.
 */
package my.com.pririvo.ecoupon.parking.components;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Define the space between grids.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * All three sizes are in dp and are converted to pixels for each item, using that view's
     * display metrics.
     */
    private static final int DEFAULT_ELEMENT_SPACING = 3;
    private static final int DEFAULT_BOUND_SPACING = 11;
    /**
     * 11 + 75 gives 86 dp under the last cells; newGridSpacingFAB uses it.
     */
    private static final int DEFAULT_BOTTOM_SPACING = DEFAULT_BOUND_SPACING + 75;
    private int elementSpacing;
    private int boundSpacing;
    private int bottomSpacing;

    public static GridSpacingDecoration newGridSpacing() {
        return new GridSpacingDecoration(DEFAULT_ELEMENT_SPACING, DEFAULT_BOUND_SPACING);
    }

    public static GridSpacingDecoration newGridSpacingFAB() {
        return new GridSpacingDecoration(DEFAULT_ELEMENT_SPACING, DEFAULT_BOUND_SPACING, DEFAULT_BOTTOM_SPACING);
    }

    public GridSpacingDecoration(int elementSpacing, int boundSpacing, int bottomSpacing) {
        this.elementSpacing = elementSpacing;
        this.boundSpacing = boundSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    public GridSpacingDecoration(int elementSpacing, int boundSpacing) {
        // With no separate bottom size, the bottom edge gets the same spacing as the other
        // borders.
        this(elementSpacing, boundSpacing, boundSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int borderSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, boundSpacing, view.getResources().getDisplayMetrics());
        final int elementSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.elementSpacing, view.getResources().getDisplayMetrics());
        final int bottomSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.bottomSpacing, view.getResources().getDisplayMetrics());

        final int itemCount = parent.getLayoutManager().getItemCount();
        int itemPosition = parent.getChildLayoutPosition(view);
        int mTotalSpan = getTotalSpan(parent);
        // Position modulo span gives the column, which assumes every item takes exactly one span;
        // with 3 spans, position 7 is column 1.
        int spanIndex = itemPosition % mTotalSpan;

        // An unrecognised layout manager yields -1, so the offsets stay as the superclass set
        // them.
        if (mTotalSpan < 1)
            return;
        outRect.top = elementSpacing;
        outRect.bottom = elementSpacing;
        outRect.left = elementSpacing;
        outRect.right = elementSpacing;
        if (isTopEdge(itemPosition, mTotalSpan)) {
            outRect.top = borderSpacing;
        }
        if (isLeftEdge(spanIndex, mTotalSpan)) {
            outRect.left = borderSpacing;
        }
        if (isRightEdge(spanIndex, mTotalSpan)) {
            outRect.right = borderSpacing;
        }
        if (isBottomEdge(itemPosition, itemCount, mTotalSpan)) {
            outRect.bottom = bottomSpacing;
        }
    }

    protected int getTotalSpan(RecyclerView parent) {
        RecyclerView.LayoutManager mRecyclerViewLayoutManager = parent.getLayoutManager();
        // VarColumnGridLayoutManager is tested before GridLayoutManager because it extends it. Its
        // updateSpanCount also recomputes the column count from the current width and sets it.
        if (mRecyclerViewLayoutManager instanceof VarColumnGridLayoutManager) {
            return ((VarColumnGridLayoutManager) mRecyclerViewLayoutManager).updateSpanCount();
        } else if (mRecyclerViewLayoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) mRecyclerViewLayoutManager).getSpanCount();
        } else if (mRecyclerViewLayoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) mRecyclerViewLayoutManager).getSpanCount();
        }
        return -1;
    }

    protected boolean isBottomEdge(int itemPosition, int childCount, int mTotalSpan) {
        // Reduces to itemPosition >= itemCount - span. With 10 items and 3 spans, positions 7, 8
        // and 9 get the bottom spacing.
        return itemPosition >= (childCount - 1) - mTotalSpan + 1;
    }

    protected boolean isLeftEdge(int spanIndex, int mTotalSpan) {
        return spanIndex == 0;
    }

    protected boolean isRightEdge(int spanIndex, int mTotalSpan) {
        return spanIndex == mTotalSpan - 1;
    }

    protected boolean isTopEdge(int itemPosition, int mTotalSpan) {
        // Positions below the span count fill the first row.
        return itemPosition < mTotalSpan;
    }
}
