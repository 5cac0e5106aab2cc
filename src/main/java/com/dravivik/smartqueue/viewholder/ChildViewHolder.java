package com.dravivik.smartqueue.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a child row in ExpandableRecyclerAdapter.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
