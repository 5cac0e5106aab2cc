package com.dravivik.smartqueue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: brings up the queue-service stand-in (stubs/server) once per JVM, and runs the main
 * looper until what a request's callbacks do has happened.
 */
public final class TestApp {

    private static Process server;

    private TestApp() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/QueueServer.java")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("READY")) {
        }
        if (line == null) throw new IllegalStateException("the queue-service stand-in did not start");
        final Process started = server;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
    }

    /** Brings up the stand-in and saves the seeded user's id ("1"), as registration does. */
    public static void startAsSeededUser() throws Exception {
        start();
        MainApplication.pref.edit().putString("id", "1").commit();
    }

    /** Idles the main looper, where the app's HTTP callbacks arrive, until done holds (20 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /** A finger's tap on the middle of view: down and up, dispatched from the window's root. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
