/*
 * Tests MySlotActivity, where the seeded user's bookings appear as cards in a carousel moved by
 * left and right arrows. Each card shows a QR reference and the buttons or watermark its status
 * allows. walk steps through every card and turns each into one line of date, service heading and
 * visible status views, which the tests match as strings. Cancelling goes through a confirm alert,
 * a delayed request and a toast, after which the screen is rebuilt and walked again.
 */
package com.dravivik.smartqueue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dravivik.smartqueue.activity.MySlotActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.dravivik.smartqueue.ServiceBookingTest.latestAlert;
import static com.dravivik.smartqueue.ServiceBookingTest.settle;
import static com.dravivik.smartqueue.ServiceBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My slots (QR, cancel) and the status views of AdapterMySlot's cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a whole card, with its buttons, on screen
public class MySlotTest {

    private MySlotActivity screen;
    private RecyclerView cards;

    @Before
    public void openMySlots() throws Exception {
        TestApp.startAsSeededUser();
        screen = Robolectric.buildActivity(MySlotActivity.class).setup().get();
        cards = screen.findViewById(R.id.recycler);
        // The card adapter is set only once the bookings load, so reading before that would find
        // none.
        TestApp.await(() -> cards.getAdapter() != null);
        settle();
    }

    /** Walks the carousel with its arrows; each card's date, service and the status views it shows. */
    private List<String> walk() {
        List<String> seen = new ArrayList<>();
        // Card i is read after i right-arrow clicks, so it is the card in view, and walk ends on
        // the last card.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (i > 0) {
                screen.findViewById(R.id.btnRight).performClick();
                settle();
            }
            seen.add(describe(card(i)));
        }
        return seen;
    }

    private View card(int position) {
        // Needs the card to be laid out; walk and the left-arrow loop bring it into view first.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String describe(View card) {
        // Gives lines such as "<date>  ( 10:00 AM ) Passport Renewal - 1: cancel", where the
        // heading comes from bookservname.
        StringBuilder shown = new StringBuilder(text(card, R.id.bookdt) + " " + text(card, R.id.bookservname) + ":");
        // ids and names are parallel; a view adds its name only when it is VISIBLE, in this fixed
        // order.
        int[] ids = {R.id.cancelBtn, R.id.doneBtn, R.id.noShowBtn, R.id.donewatermark};
        String[] names = {" cancel", " done", " no-show", " watermark"};
        for (int i = 0; i < ids.length; i++) {
            if (card.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown.append(names[i]);
        }
        return shown.toString();
    }

    private static String day(int fromToday) {
        // Uses the same "dd MMM yyyy" form as the cards, with English month names; a negative
        // offset gives a past day.
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    @Test
    public void aBookingShowsWithItsQrAndCancellingRemovesIt() throws Exception {
        // booking 7 of the seeded user: tomorrow, Passport Renewal 10:00 AM, active
        String booking = day(1) + "  ( 10:00 AM ) Passport Renewal - 1:";
        List<String> before = walk();
        // The booking must be active, with cancel as its only visible status view.
        int at = before.indexOf(booking + " cancel");
        assertTrue(before.toString(), at >= 0);
        // walk leaves the carousel on the last card. With 5 cards and at = 2, two left clicks
        // bring card 2 back into view.
        for (int i = before.size() - 1; i > at; i--) {
            screen.findViewById(R.id.btnLeft).performClick();
            settle();
        }
        View card = card(at);
        // Reads the QR image's pixels and decodes them with ZXing to get the text the code
        // carries.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrimage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String ref = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The reference is "SQ", the booking's date as yyyyMMdd, and the booking number padded to
        // four digits, so booking 7 ends in "-0007".
        assertEquals("SQ" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "-0007", ref);

        TestApp.tap(card.findViewById(R.id.cancelBtn));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(); // the 1 s delay before the request
        // The toast and the smaller card count both come after the request completes, so the test
        // waits on each.
        TestApp.await(() -> "Your slot has been cancelled".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.await(() -> cards.getAdapter().getItemCount() == before.size() - 1);
        // A new screen loads the bookings again, so the check does not rest on the old adapter's
        // list.
        openMySlots();
        List<String> after = walk();
        assertEquals(before.size() - 1, after.size());
        assertFalse(after.toString().contains(booking));
    }

    @Test
    public void cardsShowCancelWhileActiveDoneOnceScannedAndNoShowWhenMissed() {
        List<String> seen = walk();
        // An active future booking shows only cancel, a scanned past one only done, and a missed
        // one no-show plus the watermark.
        assertTrue(seen.toString(), seen.contains(day(2) + "  ( 01:00 PM ) Work Pass - 3: cancel"));
        assertTrue(seen.toString(), seen.contains(day(-7) + "  ( 08:00 AM ) Passport Renewal - 1: done"));
        assertTrue(seen.toString(), seen.contains(day(-3) + "  ( 08:00 AM ) Visa Application - 1: no-show watermark"));
    }
}
