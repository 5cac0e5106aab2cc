/*
 * Opens one of six screens from the home layout. onCreate hides the action bar, inflates
 * activity_main and registers this activity as the click listener of all six cards. onClick maps
 * the tapped card's view id to an activity class and starts that class with an explicit intent.
 */
package com.dravivik.smartqueue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.dravivik.smartqueue.activity.AnnouncementActivity;
import com.dravivik.smartqueue.activity.AppointmentActivityNew;
import com.dravivik.smartqueue.activity.MyAccountActivity;
import com.dravivik.smartqueue.activity.MySlotActivity;
import com.dravivik.smartqueue.activity.QueueActivityNew;
import com.dravivik.smartqueue.activity.ServiceLevelActivity;

/**
 * Home screen: one card for each screen of the app.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Set to this activity in onCreate, so it is valid only after onCreate runs; onClick uses it
     * as the intent's context.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // Needs a theme that supplies an action bar, because getSupportActionBar returns null
        // without one.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        // Each id must exist in activity_main, because findViewById returns null for a missing
        // view. Every id registered here has a matching case in onClick.
        findViewById(R.id.bookLyt).setOnClickListener(this);
        findViewById(R.id.mySlotLyt).setOnClickListener(this);
        findViewById(R.id.queueLyt).setOnClickListener(this);
        findViewById(R.id.appointmentLyt).setOnClickListener(this);
        findViewById(R.id.announcementLyt).setOnClickListener(this);
        findViewById(R.id.myAccountLyt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        // For example, a tap on queueLyt starts QueueActivityNew. Any other id returns before
        // logging, so only these six cards start a screen.
        switch (v.getId()) {
            case R.id.bookLyt: screen = ServiceLevelActivity.class; break;
            case R.id.mySlotLyt: screen = MySlotActivity.class; break;
            case R.id.queueLyt: screen = QueueActivityNew.class; break;
            case R.id.appointmentLyt: screen = AppointmentActivityNew.class; break;
            case R.id.announcementLyt: screen = AnnouncementActivity.class; break;
            case R.id.myAccountLyt: screen = MyAccountActivity.class; break;
            default: return;
        }
        Log.d(TAG, "open " + screen.getSimpleName());
        // The intent is explicit and carries no extras, so every target screen starts from here
        // without arguments.
        Intent i = new Intent(ctx, screen);
        startActivity(i);
    }
}
