// Stand-in for Applandeo's Material-Calendar-View listener (its served EventDay is final, see EventDay).
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
