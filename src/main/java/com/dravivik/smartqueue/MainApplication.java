/*
 * Opens the app's private shared preferences once, when the process starts, and exposes them
 * through the static pref field; the tests also write to it. The class also holds whichever
 * activity was last passed to setCurrentActivity.
 */
package com.dravivik.smartqueue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

public class MainApplication extends Application {

    private static final String PREF_NAME = "SmartQueuePref";

    /**
     * Null until onCreate runs. The field is static, so it outlives every activity.
     */
    public static SharedPreferences pref;

    private Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }
}
