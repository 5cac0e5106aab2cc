package com.dravivik.smartqueue.utils;

import java.util.List;

/**
 * A parent row of ExpandableRecyclerAdapter: its child rows and whether it starts expanded.
 */
public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
