// Stand-in for Azoft's CarouselLayoutManager (not served): cards side by side, one card width apart,
// the centre card centred; a post-layout listener transforms each card by its distance from the centre.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;

    public interface PostLayoutListener {
        // itemPositionToCenterDiff: 0 for the centre card, +-1 for its neighbours
        void transformChild(View child, float itemPositionToCenterDiff);
    }

    private PostLayoutListener postLayoutListener;
    private int itemWidth;
    private int scrollOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;

    /**
     * The orientation argument is ignored and the layout is always horizontal, whereas Azoft's
     * manager also lays cards out vertically.
     */
    public CarouselLayoutManager(int orientation) {
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public int getCenterItemPosition() {
        return itemWidth == 0 ? 0 : Math.round(scrollOffset / (float) itemWidth);
    }

    int getOffsetToCenter() {
        return getCenterItemPosition() * itemWidth - scrollOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0) {
            return;
        }
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = Math.max(1, getDecoratedMeasuredWidth(first));
        detachAndScrapView(first, recycler);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = pendingPosition * itemWidth;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        fill(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int before = scrollOffset;
        scrollOffset += dx;
        detachAndScrapAttachedViews(recycler);
        fill(recycler, state);
        return scrollOffset - before;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0);
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        scrollOffset = Math.max(0, Math.min(scrollOffset, (count - 1) * itemWidth));
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        for (int i = 0; i < count; i++) {
            int childCenter = center + i * itemWidth - scrollOffset;
            if (childCenter + itemWidth / 2 < 0 || childCenter - itemWidth / 2 > getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int top = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2);
            layoutDecoratedWithMargins(child, childCenter - width / 2, top, childCenter - width / 2 + width, top + height);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, (childCenter - center) / (float) itemWidth);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
