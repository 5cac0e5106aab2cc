/*
 * Checks home navigation and the service-level screen. Each home entry starts its own activity.
 * Level lists fill from the app's data, and a tap on a list item or on a level card starts
 * ServiceActivityNew with that level's number in the "level" extra.
 */
package com.dravivik.smartqueue;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dravivik.smartqueue.activity.AnnouncementActivity;
import com.dravivik.smartqueue.activity.AppointmentActivityNew;
import com.dravivik.smartqueue.activity.MyAccountActivity;
import com.dravivik.smartqueue.activity.MySlotActivity;
import com.dravivik.smartqueue.activity.QueueActivityNew;
import com.dravivik.smartqueue.activity.ServiceActivityNew;
import com.dravivik.smartqueue.activity.ServiceLevelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home hub and the service levels. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachHomeEntryOpensItsScreen() {
        // The app is not started here; the test only checks which activity each click requests.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entries = {R.id.bookLyt, R.id.mySlotLyt, R.id.queueLyt, R.id.appointmentLyt, R.id.announcementLyt, R.id.myAccountLyt};
        Class<?>[] screens = {ServiceLevelActivity.class, MySlotActivity.class, QueueActivityNew.class,
                AppointmentActivityNew.class, AnnouncementActivity.class, MyAccountActivity.class};
        // entries and screens are parallel arrays. getNextStartedActivity consumes each intent, so
        // every iteration reads only its own click.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachLevelCardListsItsServicesAndOpensThatLevel() throws Exception {
        TestApp.start();
        ServiceLevelActivity levels = Robolectric.buildActivity(ServiceLevelActivity.class).setup().get();
        ListView level1 = levels.findViewById(R.id.listviewlvl1), level3 = levels.findViewById(R.id.listviewlvl3);
        // The adapters are set only once the level data arrives, so the test waits for both lists.
        TestApp.await(() -> level1.getAdapter() != null && level3.getAdapter() != null);
        assertEquals(Arrays.asList("\u25BA Passport Renewal", "\u25BA Visa Application"), items(level1));
        assertEquals(Arrays.asList("\u25BA Work Pass", "\u25BA Immigration Enquiry"), items(level3));

        // The second item of level 1 still opens level 1, so the list's level, not the item, sets
        // the extra.
        TestApp.tap(level1.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the list's pressed-state delay
        assertLevel(1, shadowOf(levels).getNextStartedActivity());
        levels.findViewById(R.id.lytLvl3).performClick();
        // A click on the level card itself gives the same intent as a click on one of its items.
        assertLevel(3, shadowOf(levels).getNextStartedActivity());
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // Each adapter item is compared by its toString, which includes the leading symbol and
        // space.
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i).toString());
        return items;
    }

    private static void assertLevel(int level, Intent opened) {
        assertEquals(ServiceActivityNew.class.getName(), opened.getComponent().getClassName());
        // A default of 0 makes a missing extra fail rather than pass.
        assertEquals(level, opened.getIntExtra("level", 0));
    }
}
