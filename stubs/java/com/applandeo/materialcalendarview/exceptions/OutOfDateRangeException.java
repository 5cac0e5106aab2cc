// Stand-in for Applandeo's Material-Calendar-View exception (its served EventDay is final, see EventDay).
package com.applandeo.materialcalendarview.exceptions;

public class OutOfDateRangeException extends Exception {
    public OutOfDateRangeException(String message) {
        super(message);
    }
}
