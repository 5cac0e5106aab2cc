/*
 * Parent item of the service list, holding an id, a name, a description and the TimeSlot list that
 * ServiceExpandable shows as this item's children.
 */
package com.dravivik.smartqueue.model;

import com.dravivik.smartqueue.utils.ParentListItem;

import java.util.List;

public class Services implements ParentListItem {

    private int id;
    private String servName,servDesc;
    private List<TimeSlot> listTimeSlot;

    public Services(int id, String servName, List<TimeSlot> listTimeSlot) {
        this.id = id;
        this.servName = servName;
        this.listTimeSlot = listTimeSlot;
    }

    public Services() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServName() {
        return servName;
    }

    public void setServName(String servName) {
        this.servName = servName;
    }

    public List<TimeSlot> getListTimeSlot() {
        return listTimeSlot;
    }

    public void setListTimeSlot(List<TimeSlot> listTimeSlot) {
        this.listTimeSlot = listTimeSlot;
    }


    /**
     * Returns the stored list itself. The no-argument constructor leaves it null until
     * setListTimeSlot is called.
     */
    @Override
    public List<?> getChildItemList() {
        return listTimeSlot;
    }

    /**
     * Every service starts collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getServDesc() {
        return servDesc;
    }

    public void setServDesc(String servDesc) {
        this.servDesc = servDesc;
    }
}
