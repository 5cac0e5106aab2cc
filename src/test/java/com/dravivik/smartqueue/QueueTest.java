/*
 * Robolectric tests for the two queue screens, run against the queue service process that TestApp
 * starts, where the saved "id" preference picks whose bookings come back. Each test builds an
 * activity and then polls the main looper with TestApp.await until the asynchronous load has
 * filled a view. Only then does it compare the text views with the expected booking. The
 * live-queue tests switch entries through the label spinner and push reloads with a
 * "loadqueuedisplay" broadcast. Two tests change the saved id, so setUp writes it back before
 * every test.
 */
package com.dravivik.smartqueue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import com.dravivik.smartqueue.activity.QueueActivity;
import com.dravivik.smartqueue.activity.QueueActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The live queue and the single queue entry of the seeded user (bookings 4 and 5 are scanned today). */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Before
    public void setUp() throws Exception {
        // start() returns at once when the server is already up, so this mostly rewrites the id to
        // 1, and every test starts as that user whatever id an earlier test saved.
        TestApp.startAsSeededUser();
    }

    @Test
    public void liveQueueShowsEachEntryAndReloadsOnBroadcast() throws Exception {
        // setup() drives create, start and resume, but the booking load is asynchronous, so the
        // views are still empty when this returns.
        Activity activity = Robolectric.buildActivity(QueueActivityNew.class, new Intent()).setup().get();
        TextView myNum = activity.findViewById(R.id.my_num);
        TextView alert = activity.findViewById(R.id.alertTV);
        // A non-empty my_num is the signal that the first entry has been bound.
        TestApp.await(() -> myNum.getText().length() > 0);

        // First entry: C001 (Work Pass, 09:00), called at counter 5 and recalled by hand at 09:30 AM.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.queuecard).getVisibility());
        // The argument order is mine, called, counter, waiting, service, slot. "-" is the waiting
        // position shown for an entry whose number has already been called.
        assertScreen(activity, "C001", "C001", "5", "-", "Work Pass - 3", "09:00 AM - 01:00 PM");
        assertEquals("Your number has been called again at 09:30 AM. Proceed to Counter 5.", alert.getText().toString());

        // Second entry: A004 (Passport Renewal, 10:00), one ahead, A002 last called at counter 2.
        AppCompatSpinner spinner = activity.findViewById(R.id.labelSpinner);
        // The spinner holds one item per queue entry of the user.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // The pick is handled through the main looper, so it is idled before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertScreen(activity, "A004", "A002", "2", "1", "Passport Renewal - 1", "10:00 AM - 12:00 PM");
        assertEquals("Please be seated. We will attend to you shortly.", alert.getText().toString());

        // A pushed update reloads quietly: the alert is set again and the called number blinks.
        TextView called = activity.findViewById(R.id.queue_num);
        // There is no animation before the broadcast, so a non-null animation afterwards can only
        // come from the reload.
        assertNull(called.getAnimation());
        // Clearing the alert gives the await below its signal, because the reload sets the text
        // again.
        alert.setText("");
        // Only the action matters for the reload; the message extra's text is not checked
        // anywhere.
        activity.sendBroadcast(new Intent("loadqueuedisplay").putExtra("message", "queue moved"));
        TestApp.await(() -> alert.getText().length() > 0);
        assertEquals("Please be seated. We will attend to you shortly.", alert.getText().toString());
        assertNotNull(called.getAnimation());
        // The reload keeps the selected entry instead of jumping back to the first one, C001.
        assertEquals("A004", myNum.getText().toString());
    }

    @Test
    public void liveQueueReloadsIntoAShorterListAndLetsGoOfTheReceiverWhenDestroyed() throws Exception {
        // The controller is kept so the test can drive pause, stop and destroy at the end.
        ActivityController<QueueActivityNew> controller = Robolectric.buildActivity(QueueActivityNew.class, new Intent()).setup();
        Activity activity = controller.get();
        TextView myNum = activity.findViewById(R.id.my_num);
        TestApp.await(() -> myNum.getText().length() > 0);
        AppCompatSpinner spinner = activity.findViewById(R.id.labelSpinner);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("A004", myNum.getText().toString());

        // The next update holds one entry (the seed drops none, so the one-entry queue of user 5 stands in).
        MainApplication.pref.edit().putString("id", "5").commit();
        activity.sendBroadcast(new Intent("loadqueuedisplay").putExtra("message", "queue moved"));
        // The count dropping from 2 to 1 shows that the reload replaced the spinner's list.
        TestApp.await(() -> spinner.getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The selected index 1 no longer exists after the reload, and the screen falls back to the
        // only entry rather than failing.
        assertEquals("C002", myNum.getText().toString());

        // Destroyed by the system, not through back or close: the receiver goes with it.
        controller.pause().stop().destroy();
        // This asks the application's shadow whether any registered receiver still matches the
        // action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("loadqueuedisplay")));
    }

    @Test
    public void singleEntryShowsTheWaitingBookingOrHidesTheCard() throws Exception {
        Activity activity = Robolectric.buildActivity(QueueActivity.class, new Intent()).setup().get();
        TestApp.await(() -> ((TextView) activity.findViewById(R.id.my_num)).getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.queuecard).getVisibility());
        // The slot format here has no minutes ("10 AM"), unlike the live screen's "10:00 AM".
        assertScreen(activity, "A004", "A002", "2", "1", "Passport Renewal - 1", "10 AM - 12 PM");

        // A user with no scanned booking today: the service answers {} and the card stays hidden.
        MainApplication.pref.edit().putString("id", "999").commit();
        // Counting the dialogs first lets the await below wait for a dialog opened after this
        // point that has since been dismissed, meaning the load finished.
        int shown = ShadowDialog.getShownDialogs().size();
        Activity none = Robolectric.buildActivity(QueueActivity.class, new Intent()).setup().get();
        TestApp.await(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        // The empty answer raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.findViewById(R.id.queuecard).getVisibility());
        assertEquals("", ((TextView) none.findViewById(R.id.my_num)).getText().toString());
    }

    /**
     * Compares the six text views of a queue card in one call.
     */
    private static void assertScreen(Activity a, String mine, String called, String counter, String waiting,
                                     String service, String slot) {
        assertEquals(mine, text(a, R.id.my_num));
        assertEquals(called, text(a, R.id.queue_num));
        assertEquals(counter, text(a, R.id.counter_num));
        assertEquals(waiting, text(a, R.id.waitpos_val));
        assertEquals(service, text(a, R.id.service_val));
        assertEquals(slot, text(a, R.id.slot_val));
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
