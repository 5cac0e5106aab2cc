/*
 * Holds one slot booking. It has an int id; String fields for the booking date, from, to,
 * description, level, reference, QR value, creation date and feedback id; and three int values:
 * isscan, isnoshow and status. Each getter and setter only stores and returns its value, with no
 * checks.
 */
package com.dravivik.smartqueue.model;

public class SlotBooking {

    private int id;
    private String bookdt,bookfrom,bookto,bookdesc;
    private String booklevel,bookref,bookqr;
    /**
     * These ints default to 0 when never set, so an unset isscan, isnoshow or status reads as 0
     * rather than as absent.
     */
    private int isscan,isnoshow,status;
    /**
     * The dates are kept as String, so their format is whatever the setter was given; nothing here
     * parses them.
     */
    private String bookCreatedDt,feedbackId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookdt() {
        return bookdt;
    }

    public void setBookdt(String bookdt) {
        this.bookdt = bookdt;
    }

    public String getBookfrom() {
        return bookfrom;
    }

    public void setBookfrom(String bookfrom) {
        this.bookfrom = bookfrom;
    }

    public String getBookto() {
        return bookto;
    }

    public void setBookto(String bookto) {
        this.bookto = bookto;
    }

    public String getBookdesc() {
        return bookdesc;
    }

    public void setBookdesc(String bookdesc) {
        this.bookdesc = bookdesc;
    }

    public String getBooklevel() {
        return booklevel;
    }

    public void setBooklevel(String booklevel) {
        this.booklevel = booklevel;
    }

    public String getBookref() {
        return bookref;
    }

    public void setBookref(String bookref) {
        this.bookref = bookref;
    }

    public String getBookqr() {
        return bookqr;
    }

    public void setBookqr(String bookqr) {
        this.bookqr = bookqr;
    }

    public int getIsscan() {
        return isscan;
    }

    public void setIsscan(int isscan) {
        this.isscan = isscan;
    }

    public int getIsnoshow() {
        return isnoshow;
    }

    public void setIsnoshow(int isnoshow) {
        this.isnoshow = isnoshow;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookCreatedDt() {
        return bookCreatedDt;
    }

    public void setBookCreatedDt(String bookCreatedDt) {
        this.bookCreatedDt = bookCreatedDt;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }
}
