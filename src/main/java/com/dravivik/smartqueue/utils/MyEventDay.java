package com.dravivik.smartqueue.utils;

import com.applandeo.materialcalendarview.EventDay;

import java.util.Calendar;

/**
 * A calendar event day that also carries a note (AppointmentActivity keeps the day's appointments
 * in it as JSON).
 */
public class MyEventDay extends EventDay {

    private String mNote;

    public MyEventDay(Calendar day, int imageResource, String note) {
        super(day, imageResource);
        mNote = note;
    }

    public String getNote() {
        return mNote;
    }
}
