/*
 * Shows the current queue ticket for the user whose id is stored in the application preferences,
 * fetched from a web service and drawn onto a card. All screen updates go through loadqueueinfo.
 * onCreate calls it once, pull-to-refresh calls it again, and a broadcast with the action
 * "loadqueuedisplay" calls it in quiet mode. The mode string decides whether the progress dialog
 * appears and whether changed values blink. The lifecycle methods keep the application's
 * current-activity pointer on this screen only while it is resumed, and the receiver is
 * unregistered either on close/back or in onDestroy.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueActivity extends AppCompatActivity {
    private Context ctx;

    private TextView myNum, callQueueNum, callCounterNum, waitingpos, serviceName, slotName, alertTV, lblwaitingpos;
    private RelativeLayout btnclose;
    private CardView queuecard;

    /**
     * Holds the raw body of the latest successful response and is overwritten on each fetch.
     */
    private String json, fromkiosk;
    private Boolean abc;

    private SwipeRefreshLayout swipe;
    private LinearLayout empty_view;

    private ProgressDialog loading;

    private Timer timer;

    private Map<String, String> queuenum;

    private BroadcastReceiver broadcastReceiver;
    private static final String TAG = "QueueActivity";

    /**
     * Application instance shared with other screens; onResume sets its current activity to this
     * screen and clearReferences removes it again.
     */
    protected MainApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MainApplication) getApplicationContext();
        ctx = this;
        getSupportActionBar().hide();

        setContentView(R.layout.activity_queue);

        myNum = (TextView) findViewById(R.id.my_num);
        callQueueNum = (TextView) findViewById(R.id.queue_num);
        callCounterNum = (TextView) findViewById(R.id.counter_num);
        waitingpos = (TextView) findViewById(R.id.waitpos_val);
        lblwaitingpos = (TextView) findViewById(R.id.label_waitpos);
        serviceName = (TextView) findViewById(R.id.service_val);
        slotName = (TextView) findViewById(R.id.slot_val);
        alertTV = (TextView) findViewById(R.id.alertTV);
        btnclose = (RelativeLayout) findViewById(R.id.btnClose);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        empty_view = (LinearLayout) findViewById(R.id.empty_view_lyt);
        queuecard = (CardView) findViewById(R.id.queuecard);

        // The dialog is built once and reused by every fetch, but only "isLoad" fetches show it.
        loading= new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner is stopped at once because an "isLoad" fetch shows the
                // progress dialog instead.
                swipe.setRefreshing(false); // Disable the progress indicator
                loadqueueinfo("isLoad");
            }
        });

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearReferences();
                // The receiver was registered in onCreate; released here, onDestroy then skips it.
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
                finish(); // Closes QueueActivity.
            }
        });

        queuenum = new HashMap<String, String>();
        loadqueueinfo("isLoad");

        // Each broadcast triggers a "noLoad" fetch, so there is no dialog, and the counter and a
        // your-turn alert blink to mark the change; the "message" extra is only logged.
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                Log.d(TAG, bundle.getString("message") + "");
                loadqueueinfo("noLoad");
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("loadqueuedisplay"));

    }

    /**
     * isload is compared ignoring case against "isLoad" and "noLoad". Any other value gets no
     * dialog and no blinking of the alert or counter. A new client is built per call with a cookie
     * store kept across app runs, and requests time out after 20000 ms.
     */
    private void loadqueueinfo(final String isload)
    {
        AsyncHttpClient client = new AsyncHttpClient();

        String userprefsid = MainApplication.pref.getString("id", "");

        PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);
        client.setCookieStore(myCookieStore);
        client.setTimeout(20000);
        RequestParams params = new RequestParams();

        params.put("task","getcurrentqueueinfo");
        params.put("user_id",userprefsid);
        client.get("https://ws.queue-service.example/services", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(isload.equalsIgnoreCase("isLoad")) {
                    loading.show();
                }
                Log.d(TAG, "loadqueueinfo >> ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                json = new String(responseBody);
                Log.d(TAG, "json string >> " + json);
                if (json != null) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // An empty JSON object means there is no ticket, so the card is hidden.
                        // Otherwise each field is written only when present and non-null, so a
                        // missing key leaves the text from an earlier fetch.
                        if (object.length() > 0) {

                            queuecard.setVisibility(View.VISIBLE);

                            if(!object.isNull("userNumber")) myNum.setText(object.getString("userNumber"));
                            if(!object.isNull("waiting_position"))
                            {
                                // A position of "0" is shown as "-": for example "3" displays 3,
                                // while "0" displays -.
                                if (!object.getString("waiting_position").equalsIgnoreCase("0"))
                                {
                                    waitingpos.setText(object.getString("waiting_position"));
                                }
                                else
                                {
                                    waitingpos.setText("-");
                                }
                            }

                            if(!object.isNull("service") && !object.isNull("level")) serviceName.setText(object.getString("service")+" - "+object.getString("level"));

                            // Both ends are converted to hour-only form and upper-cased, so
                            // "09:00:00" and "14:00:00" display as "9 AM - 2 PM" in an English
                            // locale.
                            if(!object.isNull("slot_from") && !object.isNull("slot_to")) slotName.setText(convertTimeString(object.getString("slot_from")).toUpperCase() + " - " + convertTimeString(object.getString("slot_to")).toUpperCase());

                            if(!object.isNull("calledNumber"))
                            {
                                callQueueNum.setText(object.getString("calledNumber"));
                                // The called number blinks on every fetch, including the first,
                                // whereas the counter and your-turn alert blink only in "noLoad"
                                // mode.
                                startBlink(callQueueNum);
                                // Reads userNumber again; if that key is missing, getString throws
                                // JSONException and control goes to the catch below.
                                if(object.getString("calledNumber").equalsIgnoreCase(object.getString("userNumber")))
                                {
                                    alertTV.setText("It's your turn now. Please proceed to the counter.");
                                    if(isload.equalsIgnoreCase("noLoad")) startBlink(alertTV);
                                }
                                else
                                {
                                    alertTV.setText("Please be seated. We will attend to you shortly.");
                                }
                            }
                            else
                            {
                                callQueueNum.setText("-");
                                alertTV.setText("Please be seated. We will attend to you shortly.");
                            }

                            if(!object.isNull("calledCounter"))
                            {
                                Log.d(TAG, "masukk");
                                callCounterNum.setText(object.getString("calledCounter"));
                                if(isload.equalsIgnoreCase("noLoad")) startBlink(callCounterNum);
                            }
                            else
                            {
                                callCounterNum.setText("-");
                            }
                        }
                        else
                        {
                            queuecard.setVisibility(View.GONE);
                        }
                        // Reached in both modes, although in "noLoad" mode the dialog was never
                        // shown; onFinish dismisses again for "isLoad".
                        loading.dismiss();
                    }
                    catch (JSONException e)
                    {
                        // A body that is not a JSON object lands here and shows the same text as a
                        // network failure; for "isLoad" the dialog is then closed by onFinish.
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                // onFinish also runs after a failure, so this second dismiss is harmless.
                if(isload.equalsIgnoreCase("isLoad")) loading.dismiss();
            }

            @Override
            public void onFinish()
            {
                if(isload.equalsIgnoreCase("isLoad")) loading.dismiss();
            }
        });
    }

    /**
     * Parses a 24-hour "HH:mm:ss" string and re-formats it as hour plus am/pm marker, dropping
     * minutes: "13:30:00" becomes "1 PM". If parsing fails, the stack trace is printed and null is
     * returned.
     */
    private static String convertTimeString(String time)
    {
        SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat displaytime = new SimpleDateFormat("h a");
        String str = null;

        try { str = displaytime.format(timeformat.parse(time)); } catch (ParseException e) { e.printStackTrace(); }

        return str;
    }

    /**
     * Fades the view from transparent to opaque and back: one pass plus five reversed repeats
     * gives six 350 ms passes, about 2.1 s after a 20 ms offset. With fill-after off by default,
     * the view returns to full opacity when the animation ends.
     */
    private void startBlink(View colorView) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(350); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);
        colorView.startAnimation(anim);

    }

    @Override
    public void onBackPressed()
    {
        // Mirrors the close button. The receiver is released and nulled here so that onDestroy,
        // which runs after finish, does not unregister it a second time.
        clearReferences();
        unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this as the application's current activity; pause, stop and destroy clear it
        // through clearReferences.
        myApp.setCurrentActivity(this);
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStop() {
        clearReferences();
        super.onStop();
        Log.d(TAG, "onstop");
    }

    @Override
    public void onPause() {
        // Clearing on pause means the pointer is null while this screen is paused or stopped,
        // until onResume sets it again.
        clearReferences();
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        clearReferences();
        // Null only when close or back already unregistered it, which prevents a second unregister
        // call.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void clearReferences(){
        // The pointer is cleared only while it still refers to this instance, so an activity that
        // has already resumed and set itself is not overwritten.
        if (this.equals(myApp.getCurrentActivity()))
            myApp.setCurrentActivity(null);
    }
}
