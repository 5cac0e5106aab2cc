package com.dravivik.smartqueue.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a parent row in ExpandableRecyclerAdapter. A tap on the row toggles it.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    // Called with the row's state on every bind and after every change.
    public void setExpanded(boolean expanded) {
    }

    // Called after a tap toggled the row; expanded is the state before the tap.
    public void onExpansionToggled(boolean expanded) {
    }
}
