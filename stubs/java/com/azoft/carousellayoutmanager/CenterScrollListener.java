// Stand-in for Azoft's CenterScrollListener (not served): when a scroll stops, settle on the nearest card.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof CarouselLayoutManager) {
            int offset = ((CarouselLayoutManager) recyclerView.getLayoutManager()).getOffsetToCenter();
            if (offset != 0) {
                recyclerView.smoothScrollBy(offset, 0);
            }
        }
    }
}
