/*
 * Robolectric tests of the account, booking history and policy screens, run against the data that
 * TestApp seeds for a signed-in user. Each test builds an activity, waits with TestApp.await until
 * the loaded data is on screen, and then checks texts, visibilities, started intents, toasts and
 * dialogs. The history helpers find a row by its date relative to today plus its service, so the
 * checks hold on whatever day the tests run.
 */
package com.dravivik.smartqueue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravivik.smartqueue.activity.BookingHistoryActivity;
import com.dravivik.smartqueue.activity.MyAccountActivity;
import com.dravivik.smartqueue.activity.PolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen, the booking history with feedback, and the policy. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startAsSeededUser();
        // commit() returns only after the write finishes, so the stored email is in place before
        // any activity is built.
        MainApplication.pref.edit().putString("email", "ahmad@example.com").commit();
    }

    @Test
    public void accountShowsTheUserAndOpensPolicyAndHistory() throws Exception {
        Activity activity = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).setup().get();
        // Waits for statusTV to become non-empty, which the test treats as the sign that the
        // account data has loaded; the other fields are read after that.
        TestApp.await(() -> text(activity.getWindow().getDecorView(), R.id.statusTV).length() > 0);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Ahmad Test", text(screen, R.id.nameTV));
        assertEquals("ahmad@example.com", text(screen, R.id.emailTV));
        assertEquals("60123456789", text(screen, R.id.phoneTV));
        assertEquals("Active", text(screen, R.id.statusTV));
        assertEquals("1.0", text(screen, R.id.versionTV));

        activity.findViewById(R.id.privacypolicylyt).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // history screen's intent.
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.slothistorylyt).performClick();
        assertEquals(BookingHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountClosedWhileLoadingTakesItsDialogAlong() throws Exception {
        // Uses create() only, without start or resume, so the activity stays in its loading state.
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class, new Intent()).create();
        // One task at a time up to the request's start, which shows the dialog; its reply has not been handled.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stops at the first dialog, so the request's reply has not been handled when the activity
        // is destroyed. Sleeping while the looper is idle gives background work time to post
        // tasks.
        while (ShadowDialog.getLatestDialog() == null) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        account.destroy();
        // Checked right after destroy, with no looper run in between, so the dialog must be
        // dismissed during destroy itself.
        assertFalse(loading.isShowing());
        Thread.sleep(500);
        TestApp.await(() -> true);
        // The sleep gives the pending request time to reply. The dialog must still be closed after
        // the queued work is handled, so a late reply must not show it again.
        assertFalse(loading.isShowing());
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void historyShowsStatusesAndTakesFeedbackOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(BookingHistoryActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        TestApp.await(() -> list.getChildCount() >= 8); // bookings 4, 5, 7 and 10 to 14

        // Offsets are days from today. The same service appears on more than one day, so the date
        // and the service together pick the row.
        assertRow(list, 2, "Work Pass", "Active", View.GONE, View.GONE); // booking 10
        assertRow(list, -2, "Passport Renewal", "Canceled", View.GONE, View.GONE); // booking 11
        assertRow(list, -3, "Visa Application", "No Show", View.GONE, View.GONE); // booking 12
        assertRow(list, -10, "Work Pass", "Scanned", View.GONE, View.VISIBLE); // booking 14, rated
        View row = assertRow(list, -7, "Passport Renewal", "Scanned", View.VISIBLE, View.GONE); // booking 13

        // The row's tap arms its feedback button; the button opens the feedback dialog.
        TestApp.tap(row.findViewById(R.id.bookdateTV));
        row.findViewById(R.id.feedbackBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar rating = dialog.findViewById(R.id.ratingBar);
        EditText input = dialog.findViewById(R.id.src_input);
        View submit = dialog.findViewById(R.id.submitBtn);

        input.setText("Quick service");
        submit.performClick();
        // The rating is checked before the text, so with no stars set the rating toast appears
        // even though text is filled in.
        assertEquals("Please rate our app first", ShadowToast.getTextOfLatestToast());
        rating.setRating(4);
        input.setText("");
        submit.performClick();
        assertEquals("Please fill in the feedback field", ShadowToast.getTextOfLatestToast());
        // A rejected submit leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        input.setText("Quick service");
        submit.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rateBtn)); // 4 stars: the rate-us dialog
        TestApp.await(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // Looks the row up again on every check, because the list may rebind or replace row views
        // after the feedback is saved.
        TestApp.await(() -> find(list, -7, "Passport Renewal").findViewById(R.id.feedbackTxt).getVisibility() == View.VISIBLE);
        // After feedback the button hides and the note shows, so each booking takes feedback only
        // once.
        assertRow(list, -7, "Passport Renewal", "Scanned", View.GONE, View.VISIBLE);
    }

    @Test
    public void closedHistoryIsLetGo() throws Exception {
        // Builds the activity in a separate method so that no local variable in this frame keeps
        // it reachable.
        WeakReference<Activity> closed = closedHistory();
        ShadowDialog.reset(); // Robolectric keeps the dialogs shown
        ShadowAlertDialog.reset();
        // Tries up to 20 times, 50 ms apart, because System.gc only requests a collection.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        // Fails if anything still holds the closed activity.
        assertNull(closed.get());
    }

    /** A history screen that has loaded its list and then been closed. */
    private static WeakReference<Activity> closedHistory() throws Exception {
        ActivityController<BookingHistoryActivity> history = Robolectric.buildActivity(BookingHistoryActivity.class, new Intent()).setup();
        RecyclerView list = history.get().findViewById(R.id.recycler);
        TestApp.await(() -> list.getChildCount() > 0);
        // Runs pause, stop and destroy in lifecycle order; the weak reference is taken only once
        // the activity is destroyed.
        return new WeakReference<>(history.pause().stop().destroy().get());
    }

    @Test
    public void policyShowsAndCloses() {
        Activity activity = Robolectric.buildActivity(PolicyActivity.class, new Intent()).setup().get();
        // Passes only if some visible TextView in the tree shows the exact policy string.
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.privacy_policy)));
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Whether a visible TextView in view's tree shows text. */
    private static boolean shows(View view, String text) {
        // A view that is not visible hides its whole subtree, so the search stops at it.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The row of the booking on today + days for service; checks its status label, feedback button and "given" note. */
    private static View assertRow(RecyclerView list, int days, String service, String status, int button, int given) {
        View row = find(list, days, service);
        assertEquals(status, text(row, R.id.bookstatusTV));
        assertEquals(button, row.findViewById(R.id.feedbackBtn).getVisibility());
        assertEquals(given, row.findViewById(R.id.feedbackTxt).getVisibility());
        return row;
    }

    private static View find(RecyclerView list, int days, String service) {
        // Uses the same pattern as the rows; Locale.ENGLISH fixes the month abbreviation whatever
        // the machine's locale.
        String date = LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (date.equals(text(row, R.id.bookdateTV)) && service.equals(text(row, R.id.bookservTV))) return row;
        }
        // Only rows currently attached to the list are searched.
        throw new AssertionError("no history row for " + service + " on " + date);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
