/*
 * Checks the announcement list's order and read colouring against TestApp's data, and tests the
 * SQLiteHandler read-state rules directly. A tap on a card must store its id as read, repaint that
 * card white, and open a dialog with that announcement's title.
 */
package com.dravivik.smartqueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravivik.smartqueue.activity.AnnouncementActivity;
import com.dravivik.smartqueue.utils.SQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Announcements with their read state, and the SQLiteHandler rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Test
    @Config(qualifiers = "h2000dp")
    public void announcementsListAndATapMarksOneRead() throws Exception {
        TestApp.start();
        Activity activity = Robolectric.buildActivity(AnnouncementActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Uses == rather than >=, so the check fails if the future-dated announcement is listed.
        TestApp.await(() -> list.getChildCount() == 3);
        // Newest first; the one dated in three days is not listed yet. All are new, so all unread (grey).
        String[] titles = {"Counter hours extended", "New work pass rules", "Welcome to SmartQueue"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.titleTxt)).getText().toString());
            // #e5e5e5 is the unread colour, read from the default state of the card background's
            // colour list.
            assertEquals(Color.parseColor("#e5e5e5"), card(list, i).getCardBackgroundColor().getDefaultColor());
        }

        TestApp.tap(card(list, 1));
        SQLiteHandler db = new SQLiteHandler(activity);
        // The second card's announcement has id "2". Only the tapped card becomes read, so id "1"
        // stays unread.
        assertTrue(db.checkIsRead("2"));
        assertFalse(db.checkIsRead("1"));
        assertEquals(Color.WHITE, card(list, 1).getCardBackgroundColor().getDefaultColor());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.annTitle);
        assertEquals("New work pass rules", shown.getText().toString());
    }

    @Test
    public void sqliteHandlerKeepsStoredUnreadAndReadIds() {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        // A fresh database has no rows, so an absent id is both unstored and unread.
        assertFalse(db.getNotiById("7"));
        assertFalse(db.checkIsRead("7"));

        db.addNoti("7");
        assertTrue(db.getNotiById("7"));
        assertFalse(db.checkIsRead("7"));

        db.updateNotiRead("7");
        assertTrue(db.checkIsRead("7"));
        db.addNoti("7"); // seen again in a later load: stays read
        assertTrue(db.checkIsRead("7"));

        db.updateNotiRead("8"); // an unknown id is neither stored nor read
        assertFalse(db.getNotiById("8"));
        assertFalse(db.checkIsRead("8"));
        // Checks that matching is exact: "77" is not found through the stored "7".
        assertFalse(db.checkIsRead("77"));
    }

    private static CardView card(RecyclerView list, int position) {
        // The child index equals the adapter position only while the list is not scrolled.
        return list.getChildAt(position).findViewById(R.id.cardlyt);
    }
}
