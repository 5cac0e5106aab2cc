/*
 * Walks onboarding screen by screen. SplashActivity reads progress flags from MainApplication.pref
 * and routes to email verification, details, the tutorial or home. The email and SMS screens
 * confirm by alert, get a six-digit code and pass it in the intent to CodeVerifyActivity, which
 * checks input, sets isPhoneVerified and opens EditInfoActivity. EditInfoActivity validates and
 * registers, and TutorialActivity pages to FINISH and sets isShowGuide. Helpers chain the screens,
 * because each one needs the intent the previous one produces; nanoTime-based emails and phone
 * numbers keep repeated registrations apart.
 */
package com.dravivik.smartqueue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivik.smartqueue.activity.CodeVerifyActivity;
import com.dravivik.smartqueue.activity.EditInfoActivity;
import com.dravivik.smartqueue.activity.EmailVerifyActivity;
import com.dravivik.smartqueue.activity.SmsVerifyActivity;
import com.dravivik.smartqueue.activity.SplashActivity;
import com.dravivik.smartqueue.activity.TutorialActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding: splash, email / SMS verification, code check, registration, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Uses TestApp.start, not the seeded user, so the first splash check sees no progress
        // flags set.
        TestApp.start();
    }

    // 1 Splash
    @Test
    public void splashRoutesBySavedProgress() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash has started nothing after 2 s and has opened the email screen after 3 s.
        idleFor(2);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        assertEquals(EmailVerifyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Each flag moves the route one step further. commit writes it at once, so the next splash
        // built by splashNext reads it.
        MainApplication.pref.edit().putBoolean("isPhoneVerified", true).commit();
        assertEquals(EditInfoActivity.class.getName(), splashNext().getComponent().getClassName());
        MainApplication.pref.edit().putBoolean("isKeyInDetail", true).commit();
        assertEquals(TutorialActivity.class.getName(), splashNext().getComponent().getClassName());
        MainApplication.pref.edit().putBoolean("isShowGuide", true).commit();
        Intent home = splashNext();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries the isSplash extra, set to true.
        assertTrue(home.getBooleanExtra("isSplash", false));
    }

    // 2 Email
    @Test
    public void emailGetsCodeAndOpensCodeScreen() throws Exception {
        EmailVerifyActivity screen = Robolectric.buildActivity(EmailVerifyActivity.class, splashNext()).setup().get();
        // An empty email stops at a toast, before any confirm dialog.
        screen.findViewById(R.id.nextBtn).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Please fill in your email", ShadowToast.getTextOfLatestToast());

        String email = unique("email") + "@example.com";
        Intent code = emailCode(screen, email);
        assertEquals(CodeVerifyActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(email, code.getStringExtra("email"));
        // The code travels in the intent as exactly six digits.
        assertTrue(code.getStringExtra("verify_code").matches("\\d{6}"));
        assertEquals("Verification code has been sent to " + email, ShadowToast.getTextOfLatestToast());
    }

    // 3 SMS
    @Test
    public void phoneWithCountryCodeGetsCode() throws Exception {
        // A 9-digit number starting with 1, typed without a country code.
        String digits = phone();
        SmsVerifyActivity screen = Robolectric.buildActivity(SmsVerifyActivity.class).setup().get();
        Intent code = smsCode(screen, digits);
        assertEquals(CodeVerifyActivity.class.getName(), code.getComponent().getClassName());
        // phone_no is the typed digits with 60 in front. phone_no_wcode equals the field's trimmed
        // text, which may hold formatting, since only its digits are compared with the input.
        assertEquals("60" + digits, code.getStringExtra("phone_no"));
        String shown = ((EditText) screen.findViewById(R.id.input_phonenum)).getText().toString();
        assertEquals(shown.trim(), code.getStringExtra("phone_no_wcode"));
        assertEquals(digits, shown.replaceAll("\\D", ""));
        assertTrue(code.getStringExtra("verify_code").matches("\\d{6}"));
    }

    // 4 Code
    @Test
    public void codeIsCheckedAndCanBeResent() throws Exception {
        String email = unique("code") + "@example.com";
        Intent intent = emailCode(Robolectric.buildActivity(EmailVerifyActivity.class, splashNext()).setup().get(), email);
        String first = intent.getStringExtra("verify_code");
        CodeVerifyActivity screen = Robolectric.buildActivity(CodeVerifyActivity.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.input_verifycode);
        Button resend = screen.findViewById(R.id.resendBtn);

        // Non-numeric input is refused with a toast; nothing is started and the flag stays false.
        input.setText("abc");
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals("Not a valid verification code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(MainApplication.pref.getBoolean("isPhoneVerified", false));

        // The code from the intent passes, sets the flag and stores the email from the first
        // screen.
        input.setText(first);
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals(EditInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainApplication.pref.getBoolean("isPhoneVerified", false));
        assertEquals(email, MainApplication.pref.getString("email", ""));

        // Resend stays disabled until 60 s have passed: still off at 59, on at 60.
        idleFor(59);
        assertFalse(resend.isEnabled());
        idleFor(1);
        assertTrue(resend.isEnabled());
        assertEquals("Resend Code", resend.getText().toString());
        // Resend asks for confirmation first; the button disables again once the new code request
        // goes out.
        resend.performClick();
        yes();
        TestApp.await(() -> !resend.isEnabled());
        // The stand-in's mail: the code the app was sent, as it holds it.
        Field sent = CodeVerifyActivity.class.getDeclaredField("verifycode");
        // verifycode is private, so it is read by reflection to learn the resent code.
        sent.setAccessible(true);
        String fresh = (String) sent.get(screen);
        assertTrue(fresh.matches("\\d{6}"));
        assertNotEquals(first, fresh);
        // After a resend the first code no longer passes; only the fresh one does.
        input.setText(first);
        screen.findViewById(R.id.verifyBtn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        input.setText(fresh);
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals(EditInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // 5 Details (after SMS verification, so the email is typed in)
    @Test
    public void detailsAreCheckedAndRegisterNewUser() throws Exception {
        String digits = phone();
        // The SMS route leads to the details screen with the phone known and the email still to
        // type.
        Intent code = smsCode(Robolectric.buildActivity(SmsVerifyActivity.class).setup().get(), digits);
        CodeVerifyActivity verify = Robolectric.buildActivity(CodeVerifyActivity.class, code).setup().get();
        ((EditText) verify.findViewById(R.id.input_verifycode)).setText(code.getStringExtra("verify_code"));
        verify.findViewById(R.id.verifyBtn).performClick();
        EditInfoActivity screen = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        // Lets the posted push-token work run before the form is used.
        shadowOf(Looper.getMainLooper()).idle(); // the push token
        EditText name = screen.findViewById(R.id.input_name), email = screen.findViewById(R.id.input_email);
        // The phone field is prefilled with 60 and the digits.
        assertEquals("60" + digits, ((TextView) screen.findViewById(R.id.input_phoneno)).getText().toString());

        // An empty name gives both a toast and an error on the field.
        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please fill in your name", ShadowToast.getTextOfLatestToast());
        assertEquals("Please fill in your name", name.getError().toString());
        name.setText("Nur Aina");
        // An address with no dot after the @ is refused as invalid.
        email.setText("nur.aina@example");
        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        String address = unique("nur") + "@example.com";
        email.setText(address);
        screen.findViewById(R.id.nextBtn).performClick();
        // A valid form registers and opens the tutorial.
        assertEquals(TutorialActivity.class.getName(), next(screen).getComponent().getClassName());
        String id = MainApplication.pref.getString("id", "");
        // The stored id must be numeric and above 5.
        assertTrue(id.matches("\\d+") && Integer.parseInt(id) > 5);
        assertEquals("Nur Aina", MainApplication.pref.getString("name", ""));
        assertEquals(address, MainApplication.pref.getString("email", ""));
        assertEquals("60" + digits, MainApplication.pref.getString("phoneno", ""));
        assertTrue(MainApplication.pref.getBoolean("isKeyInDetail", false));
    }

    // 6 Tutorial
    @Test
    public void tutorialWalksToFinishAndOpensHome() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric does not (Picasso.get() needs it).
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Created but not started, so the tutorial's data request has not come back yet.
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).create();
        TutorialActivity screen = tutorial.get();
        RecyclerView pages = screen.findViewById(R.id.recyclerView);
        TextView left = screen.findViewById(R.id.leftTxt), right = screen.findViewById(R.id.rightTxt);
        assertNull(pages.getAdapter()); // the tutorial's reply has not come: a tap on the right button keeps the first page
        screen.findViewById(R.id.rightLyt).performClick();
        // Finishes the lifecycle, after which the pages load.
        tutorial.start().postCreate(null).resume().visible();
        // The tutorial has exactly three pages.
        TestApp.await(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3);
        assertEquals("Verify your email or phone number and register your details.", page(pages));
        assertEquals("SKIP", left.getText().toString());
        assertEquals("NEXT", right.getText().toString());

        // Labels follow position: SKIP/NEXT on the first page, PREVIOUS/NEXT in the middle, and
        // FINISH on the last.
        screen.findViewById(R.id.rightLyt).performClick();
        assertEquals("PREVIOUS", left.getText().toString());
        assertEquals("NEXT", right.getText().toString());
        screen.findViewById(R.id.rightLyt).performClick();
        assertEquals("FINISH", right.getText().toString());
        // Idling one second lets the scroll settle before the visible page is read.
        idleFor(1);
        assertEquals("Show the QR code of your slot at the kiosk and follow the live queue.", page(pages));
        // Reaching the last page does not leave the screen; only a tap on FINISH does.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // FINISH opens home, sets isShowGuide and finishes the tutorial.
        screen.findViewById(R.id.rightLyt).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(MainApplication.pref.getBoolean("isShowGuide", false));
        assertTrue(screen.isFinishing());
    }

    private Intent splashNext() {
        // Builds a fresh splash and idles past its 3 s delay, so the returned intent reflects the
        // flags saved at that moment.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Intent emailCode(EmailVerifyActivity screen, String email) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        screen.findViewById(R.id.nextBtn).performClick();
        // Confirms the send alert; next then waits for the reply that starts the code screen.
        yes();
        return next(screen);
    }

    private static Intent smsCode(SmsVerifyActivity screen, String digits) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.input_phonenum)).setText(digits);
        screen.findViewById(R.id.nextBtn).performClick();
        yes();
        idleFor(2); // the screen waits a second before it asks
        return next(screen);
    }

    private static Intent next(Activity screen) throws InterruptedException {
        // peekNextStartedActivity does not consume the intent, so polling with it loses nothing;
        // the last line then takes the intent.
        TestApp.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String page(RecyclerView pages) {
        LinearLayoutManager lm = (LinearLayoutManager) pages.getLayoutManager();
        // The current page is the first fully visible item of the horizontal list.
        int at = lm.findFirstCompletelyVisibleItemPosition();
        return ((TextView) lm.findViewByPosition(at).findViewById(R.id.descTxt)).getText().toString();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running any delayed posts that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String phone() {
        // "1" plus nanoTime mod 10^8, zero-padded to 8 digits; a time ending in 00012345 gives
        // "100012345". Two calls clash only if those last 8 digits match.
        return "1" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static String unique(String prefix) {
        // Appends up to nine digits, unpadded, so names differ between runs and calls.
        return prefix + System.nanoTime() % 1000000000L;
    }
}
