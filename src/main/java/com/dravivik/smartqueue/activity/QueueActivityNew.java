/*
 * Shows the signed-in user's current queue tickets, fetched as a JSON array from a web service and
 * browsed one ticket at a time through a spinner. onCreate binds the views, starts a fetch with a
 * progress dialog, and registers a receiver for "loadqueuedisplay" broadcasts that refetches
 * without the dialog. loadserv fills queueList and timelist in matching order, then its onFinish
 * rebuilds the spinner and restores the saved selection. The spinner listener copies the chosen
 * ticket into the cards, and the shared preference "selectedSpinner" carries that choice between
 * fetches. Closing through the button or Back unregisters the receiver and, when opened from a
 * notification, restarts MainActivity in a fresh task.
 */
package com.dravivik.smartqueue.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dravivik.smartqueue.MainActivity;
import com.dravivik.smartqueue.MainApplication;
import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.QueueDisplay;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueActivityNew extends AppCompatActivity {
    private String json;
    private static final String TAG = "QueueActivityNew";
    /**
     * Spinner labels, one "FROM - TO" slot string per entry of queueList at the same index, so
     * spinner position i always describes queueList.get(i); both lists are cleared and refilled
     * together.
     */
    private List<String> timelist = new ArrayList<>();
    /**
     * Parsed tickets from the last successful fetch; on a failed fetch the previous contents stay
     * and are shown again.
     */
    private List<QueueDisplay> queueList = new ArrayList<>();

    private Context ctx;

    private AppCompatSpinner lblspinner;
    private LinearLayout empty_view;
    private SwipeRefreshLayout swipe;
    private TextView myNum,callQueueNum,callCounterNum,waitingpos,serviceName,slotName,alertTV,lblwaitingpos;
    private CardView queuecard,slotcard;
    private RelativeLayout btnclose;
    /**
     * Set to null once unregistered by the close button or Back, so the null check in onDestroy
     * skips a second unregisterReceiver call, which Android rejects with IllegalArgumentException.
     */
    private BroadcastReceiver broadcastReceiver;
    private String fromkiosk;
    protected MainApplication myApp;
    private RelativeLayout adsLyt;
    private Timer timer;
    private Map<String, String> queuenum;
    private ProgressDialog loading;
    private Boolean abc;
    /**
     * True only when the launching intent carries the extra; it decides whether leaving this
     * screen relaunches MainActivity.
     */
    private Boolean isOpenFromNoti;
    private AdView adView;

    /**
     *
     * onCreate
     *
     * **/
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MainApplication) getApplicationContext();
        ctx = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_queue_new);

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
        slotcard = (CardView) findViewById(R.id.slotcard);
        lblspinner = (AppCompatSpinner) findViewById(R.id.labelSpinner);

        // Shown only for fetches started with "isLoad", meaning the first load and swipe
        // refreshes; broadcast refreshes run silently.
        loading = new ProgressDialog(ctx);
        loading.setIndeterminate(true);
        loading.setMessage("Please wait...");

        adsLyt = (RelativeLayout) findViewById(R.id.adsLyt);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adsLyt.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Defaults to false when the extra is absent.
        isOpenFromNoti = getIntent().getBooleanExtra("isOpenFromNoti", false);
        Log.d(TAG, "isOpenFromNoti>>" + isOpenFromNoti);


        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once because the progress dialog from the
                // "isLoad" fetch shows the wait instead.
                swipe.setRefreshing(false);
                loadserv("isLoad");
            }
        });
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering before finish stops broadcasts from starting fetches on a closing
                // screen.
                clearReferences();
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
                if(isOpenFromNoti){
                    Intent i = new Intent(ctx, MainActivity.class);
                    i.putExtra("isOpenFromNoti", isOpenFromNoti);
                    // NEW_TASK with CLEAR_TASK drops the current task and makes MainActivity its
                    // root, so a screen opened from a notification still has a home screen behind
                    // it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                finish();
            }
        });

        queuenum = new HashMap<String, String>();

        // The initial fetch; the spinner and cards stay empty until its onFinish runs.
        loadserv("isLoad");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG,""+intent.getExtras().getString("message"));
                // Broadcast-driven refreshes use "noLoad", which both suppresses the dialog and
                // enables the blinking in onFinish.
                loadserv("noLoad");
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("loadqueuedisplay"));

        lblspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saving the position lets the next fetch's onFinish reselect the same ticket
                // after rebuilding the adapter.
                SharedPreferences.Editor editor = MainApplication.pref.edit();
                editor.putInt("selectedSpinner",position);
                editor.commit();

                myNum.setText(queueList.get(position).getUserNumber().toString());
                serviceName.setText(queueList.get(position).getService().toString());
                Log.d(TAG,"from>>"+queueList.get(position).getSlotFrom().toUpperCase()+" to >>"+queueList.get(position).getSlotTo().toUpperCase());
                slotName.setText(queueList.get(position).getSlotFrom().toUpperCase() + " - " + queueList.get(position).getSlotTo().toUpperCase());
                waitingpos.setText(queueList.get(position).getWaitingPos().toString());
                // An empty call number is the marker onSuccess writes when the server sent no
                // called number or counter.
                if(!queueList.get(position).getCallNum().equalsIgnoreCase("")) {
                    callQueueNum.setText(queueList.get(position).getCallNum());
                    callCounterNum.setText(queueList.get(position).getCounterNum());
                    // Messages are picked in order: manual recall when ismanual is "1", then "your
                    // turn" when the called number equals the user's number exactly, then "called
                    // recently" when iscalled is not "0", otherwise the default waiting text.
                    if(queueList.get(position).getIsmanual().equalsIgnoreCase("1")){
                        //ismanual show alert
                        alertTV.setText("Your number has been called again at " + queueList.get(position).getIsmanual_stamp() + ". Proceed to Counter " + queueList.get(position).getUserCounter() + ".");
                    }else if (queueList.get(position).getCallNum().equalsIgnoreCase(queueList.get(position).getUserNumber().toString()) ) {
                        alertTV.setText("It's your turn now. Please proceed to the counter.");
                    }else if(!queueList.get(position).getIscalled().equalsIgnoreCase("0")){
                        alertTV.setText("Your number has been called recently.");
                    }
                    else {
                        alertTV.setText("Please be seated. We will attend to you shortly.");
                    }
                }
                else{
                    callQueueNum.setText("-");
                    callCounterNum.setText("-");
                    alertTV.setText("Please be seated. We will attend to you shortly.");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     *
     * API get All Record by user_id
     *
     * **/
    private void loadserv(final String isload) {
        // A new client per call; the persistent cookie store keeps the session cookie across
        // calls, and the timeout is 20000 ms, i.e. 20 seconds.
        AsyncHttpClient client = new AsyncHttpClient();
        // Falls back to an empty id when no "id" is stored.
        final String userid = MainApplication.pref.getString("id","");
        client.setCookieStore(new PersistentCookieStore(ctx));//to receive session id cookie
        client.setTimeout(20000);
        RequestParams params = new RequestParams();
        params.put("task","getCurrentQueueInfo");
        params.put("user_id",userid);
        client.get("https://ws.queue-service.example/services", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started

                if(isload.equalsIgnoreCase("isLoad")) {
                    loading.show();
                }
                Log.d(TAG,"start display date api >> " );
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status code is '2XX'
                json = new String(response);
                Log.d(TAG,"json string >> " + json);
                if (json != null) {
                    try {
                        // The body must be a top-level JSON array with one object per ticket;
                        // anything else, or an object missing a required key, throws
                        // JSONException, which shows the toast and keeps the entries parsed before
                        // the failing one.
                        JSONArray jarr = new JSONArray(json);
                        if (jarr.length() > 0) {
                            adsLyt.setVisibility(View.VISIBLE);
                            queuecard.setVisibility(View.VISIBLE);
                            slotcard.setVisibility(View.VISIBLE);
                            timelist.clear();
                            queueList.clear();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject jsonObj = jarr.getJSONObject(i);
                                QueueDisplay queuedisplay = new QueueDisplay();

                                queuedisplay.setId(jsonObj.getInt("id"));
                                // Service and level are joined into one label, e.g. "Cashier" and
                                // "2" give "Cashier - 2".
                                queuedisplay.setService(jsonObj.getString("service") + " - " + jsonObj.getString("level"));
                                queuedisplay.setUserNumber(jsonObj.getString("userNumber"));

                                // usercounter is optional; when null the setter is skipped and the
                                // field keeps whatever QueueDisplay holds by default.
                                if(!jsonObj.isNull("usercounter")) {
                                    queuedisplay.setUserCounter(jsonObj.getString("usercounter"));
                                }
                                queuedisplay.setSlotFrom(jsonObj.getString("slot_from"));
                                queuedisplay.setSlotTo(jsonObj.getString("slot_to"));

                                // Both called fields must be present; if either is null, both are
                                // set to "" so the screen treats the ticket as not yet called.
                                if (!jsonObj.isNull("calledNumber") && !jsonObj.isNull("calledCounter")) {
                                    queuedisplay.setCallNum(jsonObj.getString("calledNumber"));
                                    queuedisplay.setCounterNum(jsonObj.getString("calledCounter"));
                                } else {
                                    queuedisplay.setCallNum("");
                                    queuedisplay.setCounterNum("");
                                }
                                // A position of "0" is shown as "-", while e.g. "3" is shown as
                                // is; a null position leaves the field unset.
                                if (!jsonObj.isNull("waiting_position")) {
                                    if (!jsonObj.getString("waiting_position").equalsIgnoreCase("0")) {
                                        queuedisplay.setWaitingPos(jsonObj.getString("waiting_position"));
                                    } else {
                                        queuedisplay.setWaitingPos("-");
                                    }
                                }
                                queuedisplay.setIscalled(jsonObj.getString("iscalled"));
                                queuedisplay.setIsmanual(jsonObj.getString("ismanual"));
                                if(!jsonObj.isNull("ismanual_stamp")) {
                                    queuedisplay.setIsmanual_stamp(jsonObj.getString("ismanual_stamp").toUpperCase());
                                }

                                queueList.add(queuedisplay);
                                // Built exactly like the slot text in the spinner listener, e.g.
                                // "9:00 am" and "9:30 am" become "9:00 AM - 9:30 AM".
                                timelist.add(jsonObj.getString("slot_from").toUpperCase() + " - " + jsonObj.getString("slot_to").toUpperCase());
                            }
                        } else {
                            // An empty array hides the ad and both cards and empties the lists, so
                            // onFinish installs an empty adapter and skips the ticket logic.
                            adsLyt.setVisibility(View.GONE);
                            queuecard.setVisibility(View.GONE);
                            slotcard.setVisibility(View.GONE);
                            timelist.clear();
                            queueList.clear();
                            Log.d(TAG,"Empty");
                        }
                    }catch (JSONException e) {
                        Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                if(isload.equalsIgnoreCase("isLoad")) {
                    loading.dismiss();
                }
                Toast.makeText(ctx, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {

                if(isload.equalsIgnoreCase("isLoad")) {
                    loading.dismiss();
                }

                /**
                 *
                 * custom spinner adapter
                 */
                ArrayAdapter<String> adp = new ArrayAdapter<String>(ctx, R.layout.custom_spinner_row_text_only, timelist);
                // Replacing the adapter and calling setSelection lets the listener from onCreate
                // fill the cards for the chosen ticket once the selection is delivered.
                lblspinner.setAdapter(adp);
                // this when loading data check the pref has store "selectedspinner" and it will auto set to the spinner.
                int selected = MainApplication.pref.getInt("selectedSpinner", 0);
                // A saved position from a longer list is reset, e.g. a saved 3 with two tickets
                // becomes 0; with no tickets 0 also stays 0 and the size check below prevents any
                // lookup.
                if (selected >= queueList.size()) {
                    selected = 0;
                }
                lblspinner.setSelection(selected);

                if (queueList.size() > 0) {

                    // Only a called ticket can blink, and only on broadcast refreshes, so the
                    // first load and swipe refreshes never animate.
                    if (!queueList.get(selected).getCallNum().equalsIgnoreCase("")) {
                        if(isload.equalsIgnoreCase("noLoad")) {
                            startBlink(callQueueNum);
                            startBlink(callCounterNum);
                        }
                        // The user's own number blinks only when it exactly equals the called
                        // number.
                        if (queueList.get(selected).getCallNum().equalsIgnoreCase(queueList.get(selected).getUserNumber().toString())) {
                            if(isload.equalsIgnoreCase("noLoad")) {
                                startBlink(myNum);
                            }
                        }


                        // Any ismanual value other than "0" shows the manual-recall message,
                        // naming the stamp and the user's counter.
                        if(!queueList.get(selected).getIsmanual().equalsIgnoreCase("0")){
                            //ismanual show alert
                            alertTV.setText("Your number has been called again at " + queueList.get(selected).getIsmanual_stamp() + ". Proceed to Counter " + queueList.get(selected).getUserCounter() + ".");
                            // blink alert
                            if(!queueList.get(selected).getCallNum().equalsIgnoreCase("")){
                                String mnum = queueList.get(selected).getUserNumber();
                                // Only the digits are compared, so "A-012" and "A012" both reduce
                                // to "012" and match, while "012" and "12" do not.
                                if (queueList.get(selected).getCallNum().replaceAll("\\D+", "").equalsIgnoreCase(mnum.replaceAll("\\D+", ""))) {
                                    if (isload.equalsIgnoreCase("noLoad")) {
                                        startBlink(alertTV);
                                    }
                                }
                            }

                        }else  if (!queueList.get(selected).getCallNum().equalsIgnoreCase("")) {
                            // This branch sets the same alert texts as the spinner listener for
                            // tickets without a manual recall, and blinks the alert only for the
                            // user's own turn on a silent refresh.
                            String mnum = queueList.get(selected).getUserNumber();
                            //setting alert text
                            if (queueList.get(selected).getCallNum().equalsIgnoreCase(mnum)) {
                                alertTV.setText("It's your turn now. Please proceed to the counter.");

                                if (isload.equalsIgnoreCase("noLoad")) {
                                    startBlink(alertTV);
                                }
                            }else if(!queueList.get(selected).getIscalled().equalsIgnoreCase("0")){
                                    alertTV.setText("Your number has been called recently.");
                            }
                            else {
                                alertTV.setText("Please be seated. We will attend to you shortly.");
                            }
                        }
                    }

                }

            }
        });
    }


    /**
     *
     * start blink
     *
     * **/
    private void startBlink(View v) {
        // Fades from transparent to opaque; with REVERSE and a repeat count of 10 the view runs 11
        // passes of 350 ms, alternating fade in and fade out and ending on a fade in.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(350); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(10);
        v.startAnimation(anim);
    }

    /**
     *
     * onBackPressed
     *
     * **/
    public void onBackPressed() {
        // Same exit steps as the close button, including the null reset that onDestroy relies on.
        clearReferences();
        unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        if(isOpenFromNoti){
            Intent i = new Intent(ctx, MainActivity.class);
            i.putExtra("isOpenFromNoti", isOpenFromNoti);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        finish();
    }

    /**
     *
     * onResume
     *
     * **/
    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity; clearReferences undoes this and
        // resets the saved selection.
        myApp.setCurrentActivity(this);
        Log.d(TAG, "onResume");
    }

    /**
     *
     * onStop
     *
     * **/
    @Override
    public void onStop() {

        // Harmless after onPause has already run, because clearReferences acts only while this is
        // still the current activity.
        clearReferences();
        super.onStop();
        Log.d(TAG, "onstop");
    }

    /**
     *
     * onPause
     *
     * **/
    @Override
    public void onPause() {
        // Pausing drops the saved spinner position, so coming back after the screen was left
        // starts at the first ticket.
        clearReferences();
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     *
     * onDestroy
     *
     * **/
    @Override
    public void onDestroy() {
        clearReferences();
        // Null when the close button or Back already unregistered the receiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
        Log.d(TAG,"onDestroy");

    }

    /**
     *
     * clearReferences
     *
     * **/
    private void clearReferences(){
        // Acts only when the app still points at this instance, so a newer activity's registration
        // is left alone and repeated calls do nothing.
        if (this.equals(myApp.getCurrentActivity())) {
            myApp.setCurrentActivity(null);
            SharedPreferences.Editor editor = MainApplication.pref.edit();
            editor.putInt("selectedSpinner",0);
            editor.commit();
        }

    }


}
