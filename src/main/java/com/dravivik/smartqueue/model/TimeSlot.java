/*
 * One bookable time slot of a service, as read by ServiceChildViewHolder. That holder shows from
 * as the slot time and availbleslot and maxslot as the count, and sends id and service_id in the
 * booking request.
 */
package com.dravivik.smartqueue.model;

public class TimeSlot {

    private int id;
    /**
     * maxslot and availbleslot are numeric text that bind() parses with Integer.parseInt. The
     * four-argument constructor leaves both null, so they must be set before the slot is bound.
     */
    private String desc,from,to,maxslot,availbleslot,service_id;
    /**
     * bind() tests overlapStatus and sessionEndStatus against 1 and order against 0; all three
     * default to 0 when never set.
     */
    private int overlapStatus,sessionEndStatus,order;

    public TimeSlot(int id, String desc, String from, String to) {
        this.id = id;
        this.desc = desc;
        this.from = from;
        this.to = to;
    }

    public TimeSlot() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMaxslot() {
        return maxslot;
    }

    public void setMaxslot(String maxslot) {
        this.maxslot = maxslot;
    }

    public String getAvailbleslot() {
        return availbleslot;
    }

    public void setAvailbleslot(String availbleslot) {
        this.availbleslot = availbleslot;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public int getOverlapStatus() {
        return overlapStatus;
    }

    public void setOverlapStatus(int overlapStatus) {
        this.overlapStatus = overlapStatus;
    }

    public int getSessionEndStatus() {
        return sessionEndStatus;
    }

    public void setSessionEndStatus(int sessionEndStatus) {
        this.sessionEndStatus = sessionEndStatus;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
