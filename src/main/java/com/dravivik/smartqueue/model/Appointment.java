/*
 * Plain data holder for one appointment: date, start and end time, reason, picture, picture name
 * and QR code as strings. Gson reads and writes the fields themselves, so renaming a field changes
 * its JSON key.
 */
package com.dravivik.smartqueue.model;

/**
 * AppointmentActivity turns a list of these into JSON with Gson and reads it back by field name,
 * so date, startTime, endTime, reason and pic keep exactly these names.
 */
public class Appointment {

    private String date, startTime, endTime, reason, pic, picname, qrCode;
    /**
     * Stored as int rather than boolean. Both stay 0 when Gson reads JSON that lacks them.
     */
    private int isScan, isSessionEnd;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicname() {
        return picname;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getIsScan() {
        return isScan;
    }

    public void setIsScan(int isScan) {
        this.isScan = isScan;
    }

    public int getIsSessionEnd() {
        return isSessionEnd;
    }

    public void setIsSessionEnd(int isSessionEnd) {
        this.isSessionEnd = isSessionEnd;
    }
}
