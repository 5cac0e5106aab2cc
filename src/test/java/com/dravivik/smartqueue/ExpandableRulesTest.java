/*
 * Robolectric tests of the expandable service list on ServiceActivityNew. They cover how
 * ServiceExpandable, built on ExpandableRecyclerAdapter, opens and closes service rows, when its
 * expand/collapse listener fires, and how each slot row's book button is drawn. Every test starts
 * as the seeded user and opens the screen through ServiceBookingTest.open. It reads the shown rows
 * back through rows and row, and calls settle to let pending main-looper work run before each
 * check. The last test drives AdapterService directly, binding one view holder twice to see what a
 * row without slot data clears.
 */
package com.dravivik.smartqueue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravivik.smartqueue.activity.ServiceActivityNew;
import com.dravivik.smartqueue.adapter.AdapterService;
import com.dravivik.smartqueue.adapter.ExpandableRecyclerAdapter;
import com.dravivik.smartqueue.expandables.ServiceExpandable;
import com.dravivik.smartqueue.model.Services;
import com.dravivik.smartqueue.model.TimeSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.dravivik.smartqueue.ServiceBookingTest.latestAlert;
import static com.dravivik.smartqueue.ServiceBookingTest.open;
import static com.dravivik.smartqueue.ServiceBookingTest.pick;
import static com.dravivik.smartqueue.ServiceBookingTest.row;
import static com.dravivik.smartqueue.ServiceBookingTest.rows;
import static com.dravivik.smartqueue.ServiceBookingTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the service and booking screens: ExpandableRecyclerAdapter through ServiceExpandable, and the slot row states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ExpandableRulesTest {

    /**
     * Runs before every test, so each one starts from the seeded user's session and bookings.
     */
    @Before
    public void seededUser() throws Exception {
        TestApp.startAsSeededUser();
    }

    /** How many alerts (not progress dialogs) have been shown. */
    static long alerts() {
        // Counts only AlertDialog instances among all dialogs shown so far, so a ProgressDialog
        // from a load leaves the count alone. Tests compare two counts around an action to prove
        // that no new alert appeared.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    /**
     * Programmatic expandParent and collapseAllParents must not reach the listener; only taps
     * report to it.
     */
    @Test
    public void expandCollapseOnlyOneOpenAndTheListenerOnlyOnTaps() throws Exception {
        ServiceActivityNew screen = open(1, 0);
        RecyclerView list = screen.findViewById(R.id.recycler);
        ServiceExpandable adapter = (ServiceExpandable) list.getAdapter();
        StringBuilder heard = new StringBuilder();
        // Records each callback as a sign and a position, so "+0-0" means position 0 was opened
        // and then closed by taps.
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            public void onListItemExpanded(int position) { heard.append("+").append(position); }
            public void onListItemCollapsed(int position) { heard.append("-").append(position); }
        });

        // Expanding parent 1 (Visa Application) inserts its two slot rows after it: 2 services
        // plus 2 slots gives 4 rows, with both service names still first.
        adapter.expandParent(1);
        settle();
        assertEquals(4, rows(screen).size());
        assertEquals(Arrays.asList("Passport Renewal", "Visa Application"), rows(screen).subList(0, 2));
        adapter.collapseAllParents();
        settle();
        assertEquals(Arrays.asList("Passport Renewal", "Visa Application"), rows(screen));
        assertEquals("", heard.toString());

        // Passport Renewal has four slots on this date: 2 services plus 4 slots gives 6 rows,
        // which pushes Visa Application to index 5.
        TestApp.tap(row(screen, "Passport Renewal"));
        settle();
        assertEquals(6, rows(screen).size());
        assertEquals("Visa Application", rows(screen).get(5));
        TestApp.tap(row(screen, "Passport Renewal"));
        settle();
        assertEquals(2, rows(screen).size());
        assertEquals("+0-0", heard.toString());

        // ServiceActivityNew's own listener (set again by each load) keeps one service open
        pick(screen, 1);
        TestApp.tap(row(screen, "Passport Renewal"));
        settle();
        // The screen's own listener shows a details alert for the tapped service. It is dismissed
        // so that latestAlert later returns the next one.
        Dialog details = latestAlert();
        details.dismiss();
        // Opening Visa Application closes Passport Renewal first, so the list holds 2 services
        // plus Visa's 2 slots, 4 rows.
        TestApp.tap(row(screen, "Visa Application"));
        settle();
        assertEquals(Arrays.asList("Passport Renewal", "Visa Application"), rows(screen).subList(0, 2));
        assertEquals(4, rows(screen).size());
        TestApp.tap(row(screen, "Passport Renewal"));
        settle();
        assertEquals(6, rows(screen).size());
        assertEquals("Visa Application", rows(screen).get(5));
        latestAlert().dismiss();

        // another date keeps the open service open, without the tap's listener (no details again)
        long shown = alerts();
        // The reload for another date reopens Passport Renewal (still 6 rows) but adds no alert.
        pick(screen, 3);
        assertEquals(6, rows(screen).size());
        assertEquals(shown, alerts());
    }

    @Test
    public void slotRowsAreBookableFullClosedOrGreyWhenTheyOverlap() throws Exception {
        // tomorrow: the Visa Application 12:00 PM slot is full (two other users)
        ServiceActivityNew screen = open(1, 1);
        TestApp.tap(row(screen, "Visa Application"));
        settle();
        // Row text is time, booked over max, then the button or status. Index 2 is Visa's first
        // slot (08:00 AM) and index 3 its second (12:00 PM), booked 2 of 2.
        assertEquals("12:00 PM 2/2 FULL", rows(screen).get(3));
        // A full slot hides its book button entirely rather than greying it.
        assertEquals(View.GONE, row(screen, "12:00 PM").findViewById(R.id.btn_book).getVisibility());
        View bookable = row(screen, "08:00 AM").findViewById(R.id.btn_book);
        assertTrue(rows(screen).get(2).endsWith("BOOK"));
        // getCreatedFromResId tells which drawable resource the background was built from: the
        // normal round button for a bookable slot.
        assertEquals(R.drawable.roundbutton, shadowOf(bookable.getBackground()).getCreatedFromResId());
        TestApp.tap(bookable);
        // Book opens a confirmation alert; its negative button backs out, so nothing is booked.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // today+2: the seeded user already holds a Work Pass slot, so its slots are grey and refuse at once
        screen = open(3, 2);
        TestApp.tap(row(screen, "Work Pass"));
        settle();
        // Tapping Work Pass shows its details alert, which is dismissed before the alert count is
        // taken.
        latestAlert().dismiss();
        long shown = alerts();
        View grey = row(screen, "09:00 AM").findViewById(R.id.btn_book);
        assertEquals(View.VISIBLE, grey.getVisibility());
        // An overlapping slot keeps a visible button, drawn with the grey drawable.
        assertEquals(R.drawable.roundbuttongrey, shadowOf(grey.getBackground()).getCreatedFromResId());
        TestApp.tap(grey);
        // The tap is refused with the OVERLAP toast, and no confirmation alert appears.
        assertEquals(ServiceBookingTest.OVERLAP, ShadowToast.getTextOfLatestToast());
        assertEquals(shown, alerts());

        // a slot whose session has ended (the stand-in gives that only for today, by the clock)
        TimeSlot ended = new TimeSlot();
        // The slot is built by hand with setSessionEndStatus(1), the ended-session flag, so the
        // check does not depend on the time of day.
        ended.setFrom("08:00 am");
        ended.setAvailbleslot("3");
        ended.setMaxslot("10");
        ended.setSessionEndStatus(1);
        // A fresh ServiceExpandable replaces the screen's adapter, so the list holds only this one
        // service.
        ServiceExpandable closed = new ServiceExpandable(Collections.singletonList(
                new Services(2, "Visa Application", Collections.singletonList(ended))), screen, "2026-01-05", "05 Jan 2026", 1);
        ((RecyclerView) screen.findViewById(R.id.recycler)).setAdapter(closed);
        closed.expandParent(0);
        settle();
        // The model's lowercase "08:00 am" comes out as "08:00 AM", the count as available over
        // max, 3/10, and the status as CLOSED.
        assertEquals(Arrays.asList("Visa Application", "08:00 AM 3/10 CLOSED"), rows(screen));
        // Like a full slot, a closed one hides its book button.
        assertEquals(View.GONE, row(screen, "08:00 AM").findViewById(R.id.btn_book).getVisibility());
    }

    @Test
    public void aRecycledServiceRowWithoutSlotDataDropsTheEarlierSlotsAndTheDialog() throws Exception {
        ServiceActivityNew screen = open(1, 0);
        ProgressDialog loading = new ProgressDialog(screen);
        // Service 1 has an empty slot list and service 2 a null one, the two cases the binds
        // compare.
        AdapterService adapter = new AdapterService(screen, Arrays.asList(
                new Services(1, "Passport Renewal", new ArrayList<TimeSlot>()), new Services(2, "Visa Application", null)), loading);
        // One holder is created and bound twice, row 0 and then row 1, as a RecyclerView does when
        // it recycles a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((RecyclerView) screen.findViewById(R.id.recycler), 0);
        RecyclerView slots = holder.itemView.findViewById(R.id.rvTimeSlot);
        adapter.onBindViewHolder(holder, 0);
        // Even an empty slot list gets a nested adapter.
        assertTrue(slots.getAdapter() != null);
        // The dialog is shown just before the second bind, so its dismissal can only come from
        // that bind.
        loading.show();
        adapter.onBindViewHolder(holder, 1);
        // Binding the null-slot service clears the nested adapter and dismisses the dialog.
        assertNull(slots.getAdapter());
        assertFalse(loading.isShowing());
    }
}
