/*
 * Robolectric tests of the appointment list and calendar screens for the user that TestApp seeds.
 * The list test maps each row's reason to its button text. The calendar tests check which day
 * cells carry an event drawable and what a tapped day's dialog lists. They also check that a pull
 * to refresh leaves one calendar event per appointment day rather than adding the same days again.
 * The class-wide h2400dp keeps every row laid out at once.
 */
package com.dravivik.smartqueue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivik.smartqueue.activity.AppointmentActivity;
import com.dravivik.smartqueue.activity.AppointmentActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The seeded user's appointments as a list and on the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class AppointmentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startAsSeededUser();
    }

    @Test
    public void listRowsShowTheirState() throws Exception {
        Activity activity = Robolectric.buildActivity(AppointmentActivityNew.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Uses >= because the list may hold rows beyond the four that are checked.
        TestApp.await(() -> list.getChildCount() >= 4);
        Map<String, String> state = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keyed by reason, so the checks do not depend on the order of the rows.
            View row = list.getChildAt(i);
            state.put(text(row, R.id.reasonTV), text(row, R.id.txtBtn));
        }
        assertEquals("SESSION ENDED", state.get("Initial consultation")); // five days ago
        assertEquals("SESSION ENDED", state.get("Passport collection")); // today, closed by the service
        assertEquals("CONFIRM ATTENDANCE", state.get("Interview")); // in two days, not scanned
        // Skipped in the last minutes of the day, when the appointment that ends at 11:59 PM may
        // already count as over.
        if (LocalTime.now().isBefore(LocalTime.of(23, 58))) { // today 11 PM to 11:59 PM, scanned
            assertEquals("DISPLAY QUEUE", state.get("Document verification"));
        }
    }

    @Test
    public void calendarDaysCarryEventsAndListTheirAppointments() throws Exception {
        Activity activity = Robolectric.buildActivity(AppointmentActivity.class, new Intent()).setup().get();
        // Waits for any dialog to appear before reading the calendar.
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup calendar = activity.findViewById(R.id.calendarView);
        LocalDate today = LocalDate.now();
        // Day cells are tagged with their day-of-month number as text. Compound drawable index 3
        // is the bottom one, where a day with an event shows its image.
        TextView todayCell = calendar.findViewWithTag(String.valueOf(today.getDayOfMonth()));
        assertNotNull(todayCell.getCompoundDrawables()[3]);
        // Skipped on the month's last day, because tomorrow's cell is then in the next month and
        // has no tag in this view.
        if (today.plusDays(1).getMonth() == today.getMonth()) { // tomorrow has no appointment
            TextView tomorrow = calendar.findViewWithTag(String.valueOf(today.getDayOfMonth() + 1));
            assertNull(tomorrow.getCompoundDrawables()[3]);
        }

        // Today's two appointments, in the dialog that a tap on the day opens.
        TestApp.tap(todayCell);
        Dialog day = ShadowDialog.getLatestDialog();
        assertTrue(day.isShowing());
        // The reasons appear in the order the dialog lists them, joined by reasons().
        assertEquals("Passport collection|Document verification", reasons(day));

        // Next month: day 20 has its appointment.
        TestApp.tap(calendar.findViewWithTag("next"));
        TextView twentieth = calendar.findViewWithTag("20");
        assertNotNull(twentieth.getCompoundDrawables()[3]);
        TestApp.tap(twentieth);
        assertEquals("Biometric capture", reasons(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void pullToRefreshGivesTheCalendarEachAppointmentDayOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(AppointmentActivity.class, new Intent()).setup().get();
        TestApp.await(() -> ShadowDialog.getLatestDialog() != null);
        View calendar = activity.findViewById(R.id.calendarView);
        // Reads the calendar view's private events field by reflection; each day with appointments
        // counts once.
        assertEquals(5, ReflectionHelpers.<List<?>>getField(calendar, "events").size()); // the seeded user's 5 days

        Dialog loaded = ShadowDialog.getLatestDialog();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // mListener is SwipeRefreshLayout's private field holding the listener, so calling it
        // stands in for the gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh(); // the pull
        // A new latest dialog marks the refresh as done.
        TestApp.await(() -> ShadowDialog.getLatestDialog() != loaded);
        // Still 5: the refresh must replace the events, not append a second copy of each day.
        assertEquals(5, ReflectionHelpers.<List<?>>getField(calendar, "events").size());
    }

    private static String reasons(Dialog dialog) {
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Joins rows in child order with "|"; for example, two rows give "A|B".
            b.append(i > 0 ? "|" : "").append(text(recycler.getChildAt(i), R.id.reasonTV));
        }
        return b.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
