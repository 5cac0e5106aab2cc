// Stand-in for Applandeo's Material-Calendar-View EventDay: the served 1.9.2 is final, so
// utils.MyEventDay could not extend it. A day with the drawable the calendar shows on it.
package com.applandeo.materialcalendarview;

import java.util.Calendar;

public class EventDay {

    private final Calendar day;
    private final int imageResource;

    public EventDay(Calendar day, int imageResource) {
        this.day = day;
        this.imageResource = imageResource;
    }

    public Calendar getCalendar() {
        return day;
    }

    public int getImageResource() {
        return imageResource;
    }
}
