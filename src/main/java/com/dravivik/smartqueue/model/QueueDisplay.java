/*
 * Holds one entry of a queue display. It has an int id plus twelve String values, among them
 * userNumber, slotFrom, slotTo, waitingPos, iscalled, ismanual and currentNumSeq. Each field has a
 * matching getter and setter that only store and return the value, with no checks or conversion.
 * Because every value apart from id is text, callers must parse any number or flag themselves.
 */
package com.dravivik.smartqueue.model;

public class QueueDisplay {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserNumber() {

        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getUserCounter() {
        return userCounter;
    }

    public void setUserCounter(String userCounter) {
        this.userCounter = userCounter;
    }

    public String getSlotFrom() {
        return slotFrom;
    }

    public void setSlotFrom(String slotFrom) {
        this.slotFrom = slotFrom;
    }

    public String getSlotTo() {
        return slotTo;
    }

    public void setSlotTo(String slotTo) {
        this.slotTo = slotTo;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getWaitingPos() {
        return waitingPos;
    }

    public void setWaitingPos(String waitingPos) {
        this.waitingPos = waitingPos;
    }

    public String getCallNum() {
        return callNum;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public String getCounterNum() {
        return counterNum;
    }

    public void setCounterNum(String counterNum) {
        this.counterNum = counterNum;
    }

    /**
     * The value comes back as whatever String was set, not as a boolean, so callers compare text;
     * the same holds for getIsmanual and getIsmanual_stamp.
     */
    public String getIscalled() {
        return iscalled;
    }

    public void setIscalled(String iscalled) {
        this.iscalled = iscalled;
    }

    public String getIsmanual() {
        return ismanual;
    }

    public void setIsmanual(String ismanual) {
        this.ismanual = ismanual;
    }

    public String getIsmanual_stamp() {
        return ismanual_stamp;
    }

    public void setIsmanual_stamp(String ismanual_stamp) {
        this.ismanual_stamp = ismanual_stamp;
    }

    public String getCurrentNumSeq() {
        return currentNumSeq;
    }

    public void setCurrentNumSeq(String currentNumSeq) {
        this.currentNumSeq = currentNumSeq;
    }

    /**
     * These fields are declared after the accessors, which Java allows. Each one is null until its
     * setter runs, while id defaults to 0.
     */
    private String userNumber;
    private String userCounter;
    private String slotFrom;
    private String slotTo;
    private String service;
    private String waitingPos;
    private String callNum;
    private String counterNum;
    private String iscalled;
    private String ismanual;
    private String ismanual_stamp;
    private String currentNumSeq;
}
