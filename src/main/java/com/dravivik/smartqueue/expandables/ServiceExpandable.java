/*
 * Turns a list of services into an expandable list in which each service row opens to show its
 * time slots. Parent and child holders are inflated from their own layouts, without attaching them
 * to the parent view group. Binding casts each parent item to Services and each child item to
 * TimeSlot, so the list given to the constructor must hold only those types. The date value, date
 * label and level given to the constructor reach every child row unchanged, which needs them to
 * book a slot and to reload the list.
 */
package com.dravivik.smartqueue.expandables;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.adapter.ExpandableRecyclerAdapter;
import com.dravivik.smartqueue.model.Services;
import com.dravivik.smartqueue.model.TimeSlot;
import com.dravivik.smartqueue.utils.ParentListItem;

import java.util.List;

public class ServiceExpandable extends ExpandableRecyclerAdapter<ServiceParentViewHolder,ServiceChildViewHolder> {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private String dateslot,dateslotlbl;
    private int level;

    public ServiceExpandable(@NonNull List<? extends ParentListItem> parentList, Context con,String dateslot,String dateslotlbl,int level) {
        super(parentList);

        mLayoutInflater = LayoutInflater.from(con);
        this.mContext = con;
        this.dateslot = dateslot;
        this.dateslotlbl = dateslotlbl;
        this.level = level;
    }

    @Override
    public ServiceParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View serviceView = mLayoutInflater.inflate(R.layout.service_list_parent, parentViewGroup, false);
        return new ServiceParentViewHolder(serviceView);
    }

    @Override
    public ServiceChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View timeSlotView = mLayoutInflater.inflate(R.layout.service_list_child, childViewGroup, false);
        return new ServiceChildViewHolder(timeSlotView);
    }

    @Override
    public void onBindParentViewHolder(ServiceParentViewHolder serviceViewHolder, int position, ParentListItem parentListItem) {
        Services service = (Services)parentListItem;
        serviceViewHolder.bind(service);
    }

    @Override
    public void onBindChildViewHolder(ServiceChildViewHolder timeSlotViewHolder, int position, Object childListItem) {
        // A child item of any other type throws ClassCastException here.
        TimeSlot timeSlot = (TimeSlot) childListItem;
        timeSlotViewHolder.bind(timeSlot,dateslot,dateslotlbl,mContext,level);
    }
}
