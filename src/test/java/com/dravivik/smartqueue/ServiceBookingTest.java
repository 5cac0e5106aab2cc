/*
 * Robolectric tests for the service booking screen. open() builds ServiceActivityNew for a level,
 * waits for both adapters and can pick another date; rows() and row() read the bound RecyclerView
 * rows as strings or views, and TestApp.tap taps them. Every date pick or reload installs a new
 * adapter, so the helpers wait for the adapter instance to change and then settle() idles past the
 * screen's delays and animations. A booking goes through the confirmation AlertDialog returned by
 * latestAlert and then ends either in MySlotActivity plus a toast or in the overlap toast plus a
 * reload.
 */
package com.dravivik.smartqueue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivik.smartqueue.activity.MySlotActivity;
import com.dravivik.smartqueue.activity.ServiceActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dates, services, slots and booking in ServiceActivityNew with ServiceExpandable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row of an open service on screen
public class ServiceBookingTest {

    /**
     * This must match the toast text exactly, because the refusal test compares it with equals.
     */
    static final String OVERLAP = "Only one session per service allowed / No overlapping session";

    @Before
    public void seededUser() throws Exception {
        TestApp.startAsSeededUser();
    }

    /** Opens the services of a level as ServiceLevelActivity does, on spinner entry day (0 = today). */
    static ServiceActivityNew open(int level, int day) throws Exception {
        // The intent carries only the "level" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceActivityNew.class).putExtra("level", level);
        ServiceActivityNew screen = Robolectric.buildActivity(ServiceActivityNew.class, intent).setup().get();
        Spinner dates = screen.findViewById(R.id.datespinner);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Both adapters stay null until the first load arrives.
        TestApp.await(() -> dates.getAdapter() != null && list.getAdapter() != null);
        // Day 0 skips pick(), because selecting the position the spinner already holds would not
        // install a new adapter, and the await in pick() would time out after 20 s.
        if (day != 0) pick(screen, day);
        return screen;
    }

    static void pick(ServiceActivityNew screen, int day) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The date change counts as done once a different adapter instance has been set.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // (setSelection(int) reports the pick twice under Robolectric, so two loads would race)
        ((Spinner) screen.findViewById(R.id.datespinner)).setSelection(day, false);
        TestApp.await(() -> list.getAdapter() != before);
        settle();
    }

    /** Lets item animations, layout and the screens' 1 s delays run out. */
    static void settle() {
        // 1500 ms is longer than the 1 s delays, so they have run before the test reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The rows shown: service names and slot rows as "time slots state". */
    static List<String> rows(ServiceActivityNew screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for rows that are not laid out; the tall
        // h1000dp screen keeps every row laid out so this does not throw.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            TextView name = row.findViewById(R.id.textview_name);
            // Only service header rows have textview_name; slot rows do not.
            if (name != null) {
                rows.add(name.getText().toString());
            } else {
                TextView end = row.findViewById(R.id.endTV);
                // For example, a slot row gives "09:00 AM 0/15 BOOK" when endTV is hidden. Tests
                // compare only the first 13 characters, so the state part is left out of the
                // comparison.
                rows.add(text(row, R.id.text_view_time) + " " + text(row, R.id.text_view_slot) + " "
                        + (end.getVisibility() == View.VISIBLE ? end.getText() : "BOOK"));
            }
        }
        return rows;
    }

    /** The row whose service name or slot time is text. */
    static View row(ServiceActivityNew screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            // Matching is on the header name or the slot time, and the first match in list order
            // wins, whichever service it belongs to.
            TextView name = row.findViewById(row.findViewById(R.id.textview_name) != null ? R.id.textview_name : R.id.text_view_time);
            if (name.getText().toString().equals(text)) return row;
        }
        // The failure message lists every row, to show what was on screen.
        throw new AssertionError("no row " + text + " in " + rows(screen));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // instanceof is also false for null, so a missing dialog fails this assertion rather than
        // throwing NullPointerException.
        assertTrue("an alert is shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void datesListTheLevelsServicesAndATapOpensSlotsAndDetails() throws Exception {
        ServiceActivityNew screen = open(3, 0);
        // text() takes a View, so the activity's decor view is searched.
        assertEquals("3", text(screen.getWindow().getDecorView(), R.id.vallevel));
        assertEquals(7, ((Spinner) screen.findViewById(R.id.datespinner)).getCount());

        pick(screen, 2);
        assertEquals(Arrays.asList("Work Pass", "Immigration Enquiry"), rows(screen));

        TestApp.tap(row(screen, "Work Pass"));
        settle();
        // today+2 holds the seeded user's Work Pass booking in the 01:00 PM slot
        assertEquals("09:00 AM 0/15", rows(screen).get(1).substring(0, 13));
        assertEquals("01:00 PM 1/15", rows(screen).get(2).substring(0, 13));
        assertEquals("Immigration Enquiry", rows(screen).get(3));
        AlertDialog details = latestAlert();
        assertEquals("Work Pass", ((TextView) details.findViewById(R.id.annTitle)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.annDesc)).getText().toString().startsWith("Employment pass"));
    }

    @Test
    public void yesBooksTheSlotAndASecondSlotOfTheServiceThatDayIsRefused() throws Exception {
        ServiceActivityNew screen = open(1, 2);
        // The confirmation shows a shorter date, so it must be a prefix of this spinner text.
        String day = ((Spinner) screen.findViewById(R.id.datespinner)).getSelectedItem().toString();
        TestApp.tap(row(screen, "Visa Application"));
        settle();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // This adapter is kept so the reload after the refusal can be detected.
        RecyclerView.Adapter<?> shown = list.getAdapter();

        TestApp.tap(row(screen, "08:00 AM").findViewById(R.id.btn_book));
        AlertDialog confirm = latestAlert();
        assertTrue(day.startsWith(((TextView) confirm.findViewById(R.id.dateVal)).getText().toString()));
        assertEquals("08:00 AM", ((TextView) confirm.findViewById(R.id.timeVal)).getText().toString());
        // The positive button is the one that confirms the booking.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(); // the 1 s delay before the request
        // peek leaves the intent in place, and getNextStartedActivity then takes it, so the null
        // check after the refusal sees only activities started after this point.
        TestApp.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MySlotActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Slot booked"));

        // the screen still shows the 12:00 PM slot as bookable; the service refuses it
        TestApp.tap(row(screen, "12:00 PM").findViewById(R.id.btn_book));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(); // the 1 s delay before the request
        TestApp.await(() -> OVERLAP.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // and the list reloads, the service still open, its slots now grey
        TestApp.await(() -> list.getAdapter() != shown);
        settle();
        View slot = row(screen, "12:00 PM").findViewById(R.id.btn_book);
        // getCreatedFromResId tells which drawable resource built the button's background.
        assertEquals(R.drawable.roundbuttongrey, shadowOf(slot.getBackground()).getCreatedFromResId());
    }
}
