// Stand-in for Applandeo's Material-Calendar-View CalendarView (its served EventDay is final, see EventDay):
// a month grid of day cells (tag = day of month as a String), days before the minimum disabled.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final LinearLayout grid;
    private Calendar minimumDate;
    private List<EventDay> events = new ArrayList<>();
    private OnDayClickListener onDayClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs is only passed on to LinearLayout here, whereas the library's CalendarView reads its
     * own styling attributes from it.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        // Months change only through these two header cells, whereas the library's CalendarView
        // pages between months by swiping.
        header.addView(navButton("<", "previous", -1));
        title = cell();
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(navButton(">", "next", 1));
        addView(header);
        LinearLayout names = new LinearLayout(context);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = cell();
            name.setText(weekdays[(month.getFirstDayOfWeek() + i - 1) % 7 + 1]);
            names.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        show(month);
    }

    public void setDate(Calendar date) throws OutOfDateRangeException {
        if (minimumDate != null && key(date) < key(minimumDate)) {
            throw new OutOfDateRangeException("Date is before the minimum date");
        }
        show(date);
    }

    public void setMinimumDate(Calendar calendar) {
        minimumDate = (Calendar) calendar.clone();
        show(month);
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setEvents(List<EventDay> events) {
        this.events = new ArrayList<>(events);
        show(month);
    }

    private TextView navButton(String text, String tag, final int step) {
        TextView button = cell();
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar next = (Calendar) month.clone();
                next.add(Calendar.MONTH, step);
                show(next);
            }
        });
        return button;
    }

    private TextView cell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        return cell;
    }

    private void show(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int monthOfYear = date.get(Calendar.MONTH);
        month.clear();
        month.set(year, monthOfYear, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < (lead + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            TextView cell = cell();
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            int dayOfMonth = i - lead + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                continue;
            }
            final Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cell.setText(String.valueOf(dayOfMonth));
            cell.setTag(String.valueOf(dayOfMonth));
            if (minimumDate != null && key(day) < key(minimumDate)) {
                cell.setEnabled(false);
                cell.setTextColor(Color.LTGRAY);
                continue;
            }
            EventDay found = null;
            for (EventDay event : events) {
                if (key(event.getCalendar()) == key(day)) {
                    found = event;
                }
            }
            if (found != null && found.getImageResource() != 0) {
                cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, found.getImageResource());
            }
            final EventDay eventDay = found != null ? found : new EventDay(day, 0);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDayClickListener != null) {
                        onDayClickListener.onDayClick(eventDay);
                    }
                }
            });
        }
    }

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
