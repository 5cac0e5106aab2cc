/*
 * Flattens parent items and their children into RecyclerView rows without caching positions. rowOf
 * sums the rows before a parent, and locate walks the parents to turn a position back into a
 * parent index and child index. Expansion state lives in the expanded array, which is filled from
 * each parent's isInitiallyExpanded. setExpandedState flips one flag and announces the inserted or
 * removed child rows. Subclasses create and bind the holders; this class casts them by view type,
 * so parent rows must use a P and child rows a C.
 */
package com.dravivik.smartqueue.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravivik.smartqueue.utils.ParentListItem;
import com.dravivik.smartqueue.viewholder.ChildViewHolder;
import com.dravivik.smartqueue.viewholder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each parent row followed, while it is expanded, by its child rows. Parents are named by
 * their index in the parent list. Only a tap on a parent row tells the listener; expandParent and
 * collapseAllParents do not.
 */
public abstract class ExpandableRecyclerAdapter<P extends ParentViewHolder, C extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these two values. onCreateViewHolder treats anything other than
     * TYPE_CHILD as a parent.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    // Rebinds a parent row in place, so the item animator keeps its holder.
    private static final Object EXPANSION_CHANGED = new Object();

    private List<ParentListItem> parentList;
    /**
     * Holds each parent's children, copied once in the constructor and kept in parent order. A
     * null child list becomes empty, and later changes to an item's own list are not shown.
     */
    private List<List<?>> childLists = new ArrayList<>();
    /**
     * Holds one flag per parent and has the same length as parentList. Every row count and
     * position is derived from it.
     */
    private boolean[] expanded;
    private ExpandCollapseListener expandCollapseListener;

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentList) {
        // Copies, so a later change to the caller's list does not shift the rows shown.
        this.parentList = new ArrayList<ParentListItem>(parentList);
        expanded = new boolean[this.parentList.size()];
        for (int i = 0; i < expanded.length; i++) {
            List<?> children = this.parentList.get(i).getChildItemList();
            childLists.add(children == null ? new ArrayList<Object>() : new ArrayList<Object>(children));
            expanded[i] = this.parentList.get(i).isInitiallyExpanded();
        }
    }

    public abstract P onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract C onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(P parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(C childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        this.expandCollapseListener = expandCollapseListener;
    }

    public void expandParent(int parentIndex) {
        // Ignores out-of-range indexes and parents that are already expanded, so repeated calls
        // never insert the same children twice.
        if (parentIndex >= 0 && parentIndex < expanded.length && !expanded[parentIndex]) {
            setExpandedState(parentIndex, true);
            // rowOf(parentIndex) counts only earlier parents, so it gives the same row before and
            // after the flag changes. The payload makes the parent holder be rebound with its new
            // state.
            notifyItemChanged(rowOf(parentIndex), EXPANSION_CHANGED);
        }
    }

    public void collapseAllParents() {
        // Runs front to back, so each notification uses positions that already reflect the parents
        // collapsed before it. Example: two expanded parents with 2 and 3 children. Parent 0
        // removes rows 1 to 2, then parent 1 sits at row 1 and removes rows 2 to 4.
        for (int i = 0; i < expanded.length; i++) {
            if (expanded[i]) {
                setExpandedState(i, false);
                notifyItemChanged(rowOf(i), EXPANSION_CHANGED);
            }
        }
    }

    @Override
    public int getItemCount() {
        // rowOf past the last parent gives the total row count. Example: three parents with 2, 0
        // and 4 children, only the third expanded, give 1 + 1 + 5 = 7.
        return rowOf(expanded.length);
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the parents on every call and throws IndexOutOfBoundsException for a position past
        // the last row.
        return locate(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup);
        }
        final P holder = onCreateParentViewHolder(viewGroup);
        // Only parent rows get a click listener; child rows get none here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than at creation, because rows shift as
                // parents expand and collapse. A holder with NO_POSITION is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Element 0 of locate's result is the parent index; for a parent row the child
                    // part is -1.
                    toggle(holder, locate(position)[0]);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // at[0] is the parent index, and at[1] is the child index, or -1 for the parent row
        // itself.
        int[] at = locate(position);
        if (at[1] < 0) {
            P parentHolder = (P) holder;
            // Sets the expansion state on the holder before the subclass binds, so the binding can
            // rely on it.
            parentHolder.setExpanded(expanded[at[0]]);
            // The subclass receives the adapter position, not the parent index; the item itself is
            // passed separately.
            onBindParentViewHolder(parentHolder, position, parentList.get(at[0]));
        } else {
            // Passes the adapter position here too; the child is taken from the copied child list.
            onBindChildViewHolder((C) holder, position, childLists.get(at[0]).get(at[1]));
        }
    }

    private void toggle(P holder, int parentIndex) {
        boolean wasExpanded = expanded[parentIndex];
        // Unlike expandParent, this does not re-notify the tapped parent row; its holder is
        // updated directly below.
        setExpandedState(parentIndex, !wasExpanded);
        holder.setExpanded(!wasExpanded);
        holder.onExpansionToggled(wasExpanded);
        if (expandCollapseListener != null) {
            if (wasExpanded) {
                expandCollapseListener.onListItemCollapsed(parentIndex);
            } else {
                expandCollapseListener.onListItemExpanded(parentIndex);
            }
        }
    }

    private void setExpandedState(int parentIndex, boolean expand) {
        expanded[parentIndex] = expand;
        // The children start just after the parent row. rowOf ignores this parent's own flag, so
        // setting the flag first does not change the result.
        int firstChild = rowOf(parentIndex) + 1;
        int count = childLists.get(parentIndex).size();
        // Example: parent 1 at row 3 with 2 children inserts rows 4 and 5. A parent with no
        // children announces an empty range.
        if (expand) {
            notifyItemRangeInserted(firstChild, count);
        } else {
            notifyItemRangeRemoved(firstChild, count);
        }
    }

    // Adapter position of the parent row at parentIndex (or the row count for the end).
    private int rowOf(int parentIndex) {
        int row = 0;
        for (int i = 0; i < parentIndex; i++) {
            // Each earlier parent takes one row, plus its children while it is expanded.
            row += 1 + (expanded[i] ? childLists.get(i).size() : 0);
        }
        return row;
    }

    // {parent index, child index or -1 for the parent row itself} of an adapter position.
    private int[] locate(int position) {
        for (int i = 0; i < expanded.length; i++) {
            // position counts down as each parent's rows are skipped; reaching zero at a parent's
            // turn means that parent's own row.
            if (position == 0) {
                return new int[]{i, -1};
            }
            position--;
            int count = expanded[i] ? childLists.get(i).size() : 0;
            // Example: children counts 2 and 3, both expanded, position 4. The parent 0 row makes
            // it 3, its 2 children make it 1, and the parent 1 row makes it 0, which is under 3,
            // so the result is {1, 0}.
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        // Reached only for a position at or past getItemCount().
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
